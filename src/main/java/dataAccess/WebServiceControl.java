/*
 * Carries the app's traffic to its remote services: the HOS and DVIR SOAP web services, a few REST
 * endpoints, reverse-geocoding URLs that callers build, and the federal ELD file submission
 * service. Most methods are blocking ksoap2 calls. Each one checks Utils.IsOnline, fills a
 * SoapObject, posts a .NET-style SOAP 1.1 envelope with a 120-second timeout and reads the reply,
 * holding the calling thread until then. The listener-based methods instead add Volley requests to
 * one shared queue and return at once. Failures are caught and turned into null, 0, false, "Error"
 * or a message instead of being thrown. ExecuteJSON and updateFailTransferService share the static
 * failure counter and delay kept in TransferService.
 */
package dataAccess;

import android.content.Context;
import android.location.Address;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import interfaces.IDelegateChangePassword;
import interfaces.IDelegateGetGeoCodeRandMcNallyTaskControl;
import interfaces.IDelegateGetGeoCodeTaskControl;
import interfaces.IDelegateGetServerConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.dvir.DefectiveItemsFillServer;
import modelClasses.dvir.UploadDVIRReportRequest;
import modelClasses.fmcsa.FMCSAResponse;
import modelClasses.geolocation.GeocoderRandMcNally.Location;
import modelClasses.geolocation.GeocoderRandMcNally.Result;
import modelClasses.geolocation.GeocoderRandMcNally.Root;
import modelClasses.geolocation.GeocoderRandMcNally.View;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.ChangePasswordRequest;
import modelClasses.requests.DVIRReportsRequest;
import modelClasses.requests.ExportELDCanadaRequest;
import modelClasses.requests.ExportELDRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.ChangePasswordResponse;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginSupportResponse;
import modelClasses.responses.ReportsActionResponse;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import services.TransferService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

@SuppressWarnings("ConstantConditions")
public class WebServiceControl {
    /**
     * The one Volley queue for every asynchronous request in the process. It stays null until
     * getRequestQueue first runs and is never cleared or stopped afterwards, so all later requests
     * reuse the same worker threads and cache.
     */
    private static RequestQueue sharedRequestQueue;

    /**
     * Builds the queue lazily from the application context, so the queue never holds a reference
     * to an activity. The method is synchronized so that two threads reaching the first use
     * together cannot each create a queue, which would leave one of them running unused.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(MyApplication.GetAppContext());
        }
        return sharedRequestQueue;
    }

    public static String GetURL() {
        int port = Utils.getPortByFlavor();
        return String.format("http://%s%s", Utils.serverHost(Utils.getIPByFlavor() + ":" + port), "/HOSWebService.asmx");
    }

    /**
     * Same construction as GetURL, but it uses the DVIR flavor IP and port and the DVIR service
     * path. The DVIR upload, download and report methods use this base, while the DVIR login
     * methods still use GetURL.
     */
    public static String GetDVIRUrl() {
        int port = Utils.getPortByFlavorDVIR();
        return String.format("http://%s%s", Utils.serverHost(Utils.getIPByFlavorDVIR() + ":" + port), "/DVIRWebService.asmx");
    }

    /**
     * Base URL for the REST calls in ChangePassword and GetServerConfig. Callers append a
     * "/Controller/Action" path. The fixed host and port also pass through Utils.serverHost, so
     * that helper decides the final authority here as well.
     */
    private static String GetConfigURL() {
        return "http://" + Utils.serverHost("203.0.113.47:9105");
    }

    /**
     * Envia al servidor web los datos obtenidos en el dispositivo
     */
    public static ExecuteJsonResponse ExecuteJSON(Transfer transfer) {
        // Synchronously posts one queued Transfer to the HOS ExecuteJson method and returns the
        // parsed reply. A null return means the device was offline or the call failed. Only a
        // failure, never the offline case, goes through updateFailTransferService and moves the
        // consecutive-failure counter toward a data-transfer diagnostic. A success resets that
        // counter.
        Context applicationContext = MyApplication.GetAppContext();
        // The driver is looked up before the try block so both catch blocks can hand it to
        // updateFailTransferService. When no loaded driver matches the id, the lookup's result is
        // passed along as it is, and updateFailTransferService checks it for null.
        Driver handlingDriver = MySingleton.getInstance().getDriverByHosDriverId(transfer.getHosDriverId());
        try {
            // Returning here skips both the counter reset and the failure path, so an offline
            // period neither clears nor advances the consecutive-failure count.
            if (!Utils.IsOnline()) {
                return null;
            }

            // The SOAP action is the namespace followed by the method name, which is the form ASMX
            // services match against the SOAPAction header. The same three strings are built this
            // way in every SOAP method below.
            final String METHOD_NAME = "ExecuteJson";
            String NAMESPACE = "http://tempuri.org/";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            // Property names must match the server method's parameter names exactly, because the
            // service binds by element name. ksoap2 writes them as child elements in the order
            // they are added.
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Se crean parámetros de salida
            request.addProperty("DataJson", transfer.getData());
            request.addProperty("HOSDriverId", transfer.getHosDriverId());
            request.addProperty("MobileId", transfer.getMobileId());
            request.addProperty("Version", transfer.getVersion());
            request.addProperty("Motive", transfer.getMotive());
            request.addProperty("Timestamp", transfer.getTimestamp());
            request.addProperty("PackageName", applicationContext.getPackageName());

            // dotNet makes ksoap2 qualify parameters with the method namespace, as .NET services
            // expect. implicitTypes leaves out the xsi:type attributes. Every SOAP method in this
            // class configures the envelope the same way before it is set as the output.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false); // Descarta las cabeceras de contexto xml
            envelope.setOutputSoapObject(request);

            // 120000 ms is the socket timeout for the whole call. With debug on, ksoap2 keeps the
            // raw request and response text on the transport object. The XML version tag replaces
            // the prolog text written before the envelope.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(GetURL(), 120000);
            androidHttpTransport.debug = true;
            androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // getResponse returns the first element of the reply body, and its string form is the
            // JSON text the service sends back. Gson returns null for empty text, so an empty
            // reply reaches the caller as null even though the reset below still runs.
            final String responseText = envelope.getResponse().toString();
            ExecuteJsonResponse response = new Gson().fromJson(responseText, ExecuteJsonResponse.class);

            // Se reinicia la variable que lleva la cuenta de los time out
            TransferService.countTransferFail = -1;
            // A counter of -1 together with a zero delay is the "no failures in a row" state.
            // updateFailTransferService checks for this state when the next failure arrives, so
            // both values must be reset together.
            TransferService.transferServiceTime = 0;

            return response;

        } catch (SocketTimeoutException e) {
            // A timeout is handled exactly like any other exception apart from the log text: it
            // counts as one failed transfer. The transfer payload is written into the log in both
            // cases.
            updateFailTransferService(handlingDriver, transfer);
            Utils.CreateLogFile("WebServiceControl.ExecuteJSON2 : Error " + e.getMessage() + " Data: " + transfer.getData());
        } catch (Exception e) {
            updateFailTransferService(handlingDriver, transfer);
            Utils.CreateLogFile("WebServiceControl.ExecuteJSON2 : Error2 " + e.getMessage() + " Data: " + transfer.getData());
        }

        // Reached only after one of the catch blocks has run, so a null from this line has always
        // gone through updateFailTransferService first.
        return null;
    }

    /**
     * Blocking login against the HOS LogIn method. The response starts as an empty LoginResponse
     * and is replaced by the parsed server reply. When offline or on any exception, it keeps code
     * 0 and gets a message instead. An empty reply makes Gson return null, and that null is what
     * the caller receives.
     */
    public static LoginResponse LogInCanada(AppLoginRequest appLoginRequest) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        LoginResponse response = new LoginResponse();
        Context appContext = MyApplication.GetAppContext();
        Gson gson = new Gson();

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "LogIn";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                // Every value comes from the prepared AppLoginRequest, so callers must fill it
                // beforehand, including the SDK version, app version and language. The strings on
                // the left are the server's parameter names.
                request.addProperty("HOSUserName", appLoginRequest.getHOSUserName());
                request.addProperty("Password", appLoginRequest.getPassword());
                request.addProperty("MobileId", appLoginRequest.getMobileId());
                request.addProperty("AndroidSDKVersion", appLoginRequest.getAndroidSDKVersion());
                request.addProperty("HOSClientId", appLoginRequest.getHOSClientId());
                request.addProperty("DeviceToken", appLoginRequest.getDeviceToken());
                request.addProperty("FirebaseSenderId", appLoginRequest.getFirebaseSenderId());
                request.addProperty("HOSClientIdAsset", appLoginRequest.getHOSClientIdAsset());
                request.addProperty("LastModifiedAssetTimestamp", appLoginRequest.getLastModifiedAssetTimestamp());
                request.addProperty("PackageName", appLoginRequest.getPackageName());
                request.addProperty("AppVersion", appLoginRequest.getAppVersion());
                request.addProperty("Language", appLoginRequest.getLanguage());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);
                final String responseText = envelope.getResponse().toString();
                response = gson.fromJson(responseText, LoginResponse.class);
            } else {
                // The offline case uses the same code 0 as an exception, so callers can tell the
                // two apart only by the message text. This message is localized through the string
                // resource.
                response.setMessage(appContext.getString(R.string.no_internet));
                response.setCode(0);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.Autenticarse: " + e.getMessage());
            // Unlike the offline branch, this message is a fixed English string and does not come
            // from resources.
            response.setMessage("Please, try it again");
            response.setCode(0);
        }
        return response;
    }

    /**
     * Same parameters and result handling as LogInCanada, but it calls the LogInForDVIR method. It
     * still posts to the HOS endpoint from GetURL, not the DVIR endpoint.
     */
    public static LoginResponse LogInDVIR(AppLoginRequest appLoginRequest) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        LoginResponse response = new LoginResponse();
        Context appContext = MyApplication.GetAppContext();
        Gson gson = new Gson();

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "LogInForDVIR";
                String NAMESPACE = "http://tempuri.org/";
                final String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSUserName", appLoginRequest.getHOSUserName());
                request.addProperty("Password", appLoginRequest.getPassword());
                request.addProperty("MobileId", appLoginRequest.getMobileId());
                request.addProperty("AndroidSDKVersion", appLoginRequest.getAndroidSDKVersion());
                request.addProperty("HOSClientId", appLoginRequest.getHOSClientId());
                request.addProperty("DeviceToken", appLoginRequest.getDeviceToken());
                request.addProperty("FirebaseSenderId", appLoginRequest.getFirebaseSenderId());
                request.addProperty("HOSClientIdAsset", appLoginRequest.getHOSClientIdAsset());
                request.addProperty("LastModifiedAssetTimestamp", appLoginRequest.getLastModifiedAssetTimestamp());
                request.addProperty("PackageName", appLoginRequest.getPackageName());
                request.addProperty("AppVersion", appLoginRequest.getAppVersion());
                request.addProperty("Language", appLoginRequest.getLanguage());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);
                final String responseText = envelope.getResponse().toString();
                response = gson.fromJson(responseText, LoginResponse.class);
            } else {
                response.setMessage(appContext.getString(R.string.no_internet));
                response.setCode(0);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.Autenticarse: " + e.getMessage());
            response.setMessage("Please, try it again");
            response.setCode(0);
        }
        return response;
    }

    /**
     * Login for a support account. Only four values are sent: the user name and password from the
     * request go out under the Support* parameter names, together with the asset client id and
     * timestamp. On failure or when offline only the message is set, and the code keeps whatever
     * LoginSupportResponse starts with.
     */
    public static LoginSupportResponse LogInForSupport(AppLoginRequest appLoginRequest) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        LoginSupportResponse response = new LoginSupportResponse();
        Context appContext = MyApplication.GetAppContext();
        Gson gson = new Gson();

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "LogInForSupport";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("SupportUserName", appLoginRequest.getHOSUserName());
                request.addProperty("SupportPassword", appLoginRequest.getPassword());
                request.addProperty("HOSClientIdAsset", appLoginRequest.getHOSClientIdAsset());
                request.addProperty("LastModifiedAssetTimestamp", appLoginRequest.getLastModifiedAssetTimestamp());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);
                final String responseText = envelope.getResponse().toString();
                response = gson.fromJson(responseText, LoginSupportResponse.class);
            } else {
                response.setMessage(appContext.getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.LogInForSupport: " + e.getMessage());
            response.setMessage("Please, try it again");
        }
        return response;
    }

    /**
     * Cambia la contraseña del conductor
     */
    public static void ChangePassword(ChangePasswordRequest request, IDelegateChangePassword listener) {
        // Asynchronous: the method returns at once and the outcome reaches the listener from
        // Volley's delivery callbacks. When the device is offline nothing is queued and neither
        // listener method is called, so callers must not wait for a callback in that case.
        try {
            if (Utils.IsOnline()) {
                RequestQueue requestQueue = getRequestQueue();
                // Joins the REST base from GetConfigURL with the controller and action path.
                String URL = GetConfigURL() + "/HOSDriver/ChangePassword";


                // A StringRequest is used so the reply arrives as raw text for Gson. getBody and
                // getBodyContentType are overridden below so the POST carries JSON instead of form
                // parameters.
                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String responseText) {
                                try {
                                    // A null or zero-length reply is reported as a failure with a
                                    // VolleyError built for the purpose, so the success callback
                                    // always receives a parsed object.
                                    if (responseText != null && responseText.length() > 0) {
                                        ChangePasswordResponse changePasswordResponse = new Gson().fromJson(responseText, ChangePasswordResponse.class);
                                        listener.onChangePasswordSuccess(changePasswordResponse);
                                    } else {
                                        listener.onChangePasswordFailure(new VolleyError("Empty response"));
                                    }
                                } catch (Exception exception) {
                                    // A reply that Gson cannot parse, or an exception thrown
                                    // inside the success listener, is also routed to the failure
                                    // callback. The listener can therefore see a failure right
                                    // after a delivered success.
                                    Utils.CreateLogFile("WebServiceControl.ChangePassword.onResponse: " + exception.getMessage());
                                    listener.onChangePasswordFailure(exception);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.CreateLogFile("WebServiceControl.ChangePassword: " + error.getMessage());
                        listener.onChangePasswordFailure(error);
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        // Volley calls this when it writes the request. The whole
                        // ChangePasswordRequest is serialized by Gson and encoded as UTF-8 bytes
                        // each time the request is sent, including any retry.
                        Gson gson = new Gson().newBuilder().create();
                        String requestJson = gson.toJson(request);

                        return requestJson.getBytes(StandardCharsets.UTF_8);
                    }

                    @Override
                    public String getBodyContentType() {
                        // Volley sends this as the Content-Type header. It must name JSON so the
                        // server binds the body into its model.
                        return "application/json; charset=utf-8";
                    }
                };

                // Sets a 120-second first timeout with Volley's default retry count (one) and
                // backoff multiplier (1.0). A timed-out POST is therefore sent a second time with
                // a timeout of 120000 + 120000 × 1.0 = 240000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.ChangePassword: " + e.getMessage());
            // Exceptions raised while building or queuing the request, before Volley takes it, go
            // straight to the failure callback on the calling thread.
            listener.onChangePasswordFailure(e);
        }
    }


    /**
     * Older DVIR login that takes loose arguments instead of an AppLoginRequest. It fills in the
     * SDK level from Build itself and replaces the server's message with a localized text chosen
     * by the reply code.
     */
    @Deprecated
    public static LoginResponse LogInDVIROld(String HOSUserName, String Password, String MobileId, int HOSClientId, String DeviceToken, Asset asset) {
        LoginResponse response = new LoginResponse();

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "LogInForDVIR";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSUserName", HOSUserName);
                request.addProperty("Password", Password);
                request.addProperty("MobileId", MobileId);
                request.addProperty("AndroidSDKVersion", Build.VERSION.SDK_INT);
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("DeviceToken", DeviceToken);
                request.addProperty("FirebaseSenderId", "YOUR_FIREBASE_SENDER_ID");
                // When no asset is given, both asset fields are sent as 0.
                request.addProperty("HOSClientIdAsset", asset != null ? asset.getHosClientId() : 0);
                request.addProperty("LastModifiedAssetTimestamp", asset != null ? asset.getTimestamp() : 0);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);
                final String responseText = envelope.getResponse().toString();
                // The parsed reply is kept, but its message is overwritten with the text that the
                // code maps to.
                response = new Gson().fromJson(responseText, LoginResponse.class);
                String message = "";
                if (response != null) {
                    // Codes 1 to 7 each select their own string resource. Every other value,
                    // including 0 and negative codes, selects text_wrong_authentication. For
                    // example, a reply with code 3 leaves with text_other_device as its message.
                    switch (response.getCode()) {
                        case 1:
                            message = MyApplication.GetAppContext().getString(R.string.text_OK);
                            break;
                        case 2:
                            message = MyApplication.GetAppContext().getString(R.string.text_driver_different_carrier);
                            break;
                        case 3:
                            message = MyApplication.GetAppContext().getString(R.string.text_other_device);
                            break;
                        case 4:
                            message = MyApplication.GetAppContext().getString(R.string.text_other_license);
                            break;
                        case 5:
                            message = MyApplication.GetAppContext().getString(R.string.text_last_status);
                            break;
                        case 6:
                            message = MyApplication.GetAppContext().getString(R.string.text_deactivate_account);
                            break;
                        case 7:
                            message = MyApplication.GetAppContext().getString(R.string.text_list_asset_empty);
                            break;
                        default:
                            message = MyApplication.GetAppContext().getString(R.string.text_wrong_authentication);
                            break;
                    }
                }
                // An empty reply gives a null from Gson. It is replaced by a blank LoginResponse
                // whose message stays "", because the switch above was skipped.
                if (response == null) {
                    response = new LoginResponse();
                }
                response.setMessage(message);
            } else {
                // When offline only the message is set, so the code keeps LoginResponse's initial
                // value.
                response.setMessage(MyApplication.GetAppContext().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.Autenticarse: " + e.getMessage());
            // This catch sets only the message. The code may still hold the value parsed from the
            // reply if the exception came after parsing.
            response.setMessage("Please, try it again");
        }

        return response;
    }

    /**
     * Same flow and code-to-message mapping as LogInDVIROld, but it calls the HOS LogIn method,
     * and its catch block also forces code 0.
     */
    @Deprecated
    public static LoginResponse LogInOld(String HOSUserName, String Password, String MobileId, int HOSClientId, String DeviceToken, Asset asset) {
        LoginResponse response = new LoginResponse();

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "LogIn";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSUserName", HOSUserName);
                request.addProperty("Password", Password);
                request.addProperty("MobileId", MobileId);
                request.addProperty("AndroidSDKVersion", Build.VERSION.SDK_INT);
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("DeviceToken", DeviceToken);
                request.addProperty("FirebaseSenderId", "YOUR_FIREBASE_SENDER_ID");
                request.addProperty("HOSClientIdAsset", asset != null ? asset.getHosClientId() : 0);
                request.addProperty("LastModifiedAssetTimestamp", asset != null ? asset.getTimestamp() : 0);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);
                final String responseText = envelope.getResponse().toString();
                response = new Gson().fromJson(responseText, LoginResponse.class);
                String message = "";
                if (response != null) {
                    switch (response.getCode()) {
                        case 1:
                            message = MyApplication.GetAppContext().getString(R.string.text_OK);
                            break;
                        case 2:
                            message = MyApplication.GetAppContext().getString(R.string.text_driver_different_carrier);
                            break;
                        case 3:
                            message = MyApplication.GetAppContext().getString(R.string.text_other_device);
                            break;
                        case 4:
                            message = MyApplication.GetAppContext().getString(R.string.text_other_license);
                            break;
                        case 5:
                            message = MyApplication.GetAppContext().getString(R.string.text_last_status);
                            break;
                        case 6:
                            message = MyApplication.GetAppContext().getString(R.string.text_deactivate_account);
                            break;
                        case 7:
                            message = MyApplication.GetAppContext().getString(R.string.text_list_asset_empty);
                            break;
                        default:
                            message = MyApplication.GetAppContext().getString(R.string.text_wrong_authentication);
                            break;
                    }
                }
                if (response == null) {
                    response = new LoginResponse();
                }
                response.setMessage(message);
            } else {
                response.setMessage(MyApplication.GetAppContext().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.Autenticarse: " + e.getMessage());
            response.setMessage("Please, try it again");
            response.setCode(0);
        }

        return response;
    }

    /**
     * Blocking, fire-and-forget logout for one driver on one device. The reply is never read,
     * nothing is returned, and a failure is only logged, so the caller cannot learn whether the
     * server recorded the logout.
     */
    public static void Logout(int hosDriverId, String mobileId) {
        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "Logout";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSDriverId", hosDriverId);
                request.addProperty("MobileId", mobileId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.Logout: " + e.getMessage());
        }
    }


    /**
     * Obtiene la configuración del servidor para el usuario
     */
    public static void GetServerConfig(AppLoginRequest request, IDelegateGetServerConfig listener) {
        // Asynchronous fetch of server configuration for a user's credentials. The result reaches
        // the listener from Volley. When offline nothing is queued and no callback fires.
        try {
            if (Utils.IsOnline()) {
                RequestQueue requestQueue = getRequestQueue();
                String URL = GetConfigURL() + "/ELDServerConfiguration/GetELDServerConfiguration2";

                JSONObject paramsBody = new JSONObject();
                // String.valueOf turns a null field into the four-character text "null" instead of
                // a JSON null, so the server always receives three string values.
                paramsBody.put("Username", String.valueOf(request.getHOSUserName()));
                paramsBody.put("Password", String.valueOf(request.getPassword()));
                paramsBody.put("Language", String.valueOf(request.getLanguage()));

                // JsonObjectRequest sends paramsBody as the JSON POST body and gives the success
                // lambda an already-parsed JSONObject.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, URL, paramsBody,
                        responseObject -> {
                            try {
                                // An empty object {} counts as a failure, just like a missing one.
                                if (responseObject != null && responseObject.length() > 0) {
                                    // The JSONObject is turned back into text so Gson can map it
                                    // onto the response model.
                                    LoginServerConfigResponse configResponse = new Gson().fromJson(String.valueOf(responseObject), LoginServerConfigResponse.class);
                                    listener.onGetServerConfigSuccess(configResponse);
                                } else {
                                    listener.onGetServerConfigFailure(new VolleyError("Empty response"));
                                }
                            } catch (Exception exception) {
                                Utils.CreateLogFile("WebServiceControl.GetServerConfig.onResponse: " + exception.getMessage());
                                listener.onGetServerConfigFailure(exception);
                            }
                        }, error -> {
                    Utils.CreateLogFile("WebServiceControl.GetServerConfig: " + error.getMessage());
                    listener.onGetServerConfigFailure(error);
                });

                // Same retry policy as ChangePassword: 120 s at first, one retry, 240 s on the
                // retry.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(jsonRequest);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.GetServerConfig: " + e.getMessage());
            listener.onGetServerConfigFailure(e);
        }
    }

    /**
     * Asynchronous reverse geocoding from a complete GET URL that the caller builds. A single
     * Address is created per call, captured by the callback, and filled in only on success.
     */
    public static void GetAddressByLocationRandMcNally(String sURL, IDelegateGetGeoCodeRandMcNallyTaskControl listener) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        Address address = new Address(Locale.getDefault());

        try {
            if (Utils.IsOnline()) {
                RequestQueue requestQueue = getRequestQueue();
                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, sURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String responseText) {
                                try {
                                    // Walks Root, then response, then the first view, then its
                                    // first result, then location, then address. Only index 0 of
                                    // each list is used, and if any link in that chain is missing,
                                    // the method ends without calling either listener method.
                                    if (responseText != null) {
                                        Root root = new Gson().fromJson(responseText, Root.class);

                                        if (root != null
                                                && root.response != null
                                                && root.response.view != null
                                                && root.response.view.size() > 0) {

                                            View view = root.response.view.get(0);
                                            if (view != null
                                                    && view.result != null
                                                    && view.result.size() > 0) {

                                                Result result = view.result.get(0);

                                                // A result counts only when matchQuality is present,
                                                // although its value is not read further.
                                                if (result != null && result.matchQuality != null) {

                                                    Location location = result.location;
                                                    if (location != null && location.address != null) {

                                                        String addressLocality = location.address.city;
                                                        String addressArea = location.address.state;

                                                        // Se obtiene el country name
                                                        String countryName = location.address.country;
                                                        // Se obtiene el country code
                                                        String countryCode = location.address.country.substring(0, 2);

                                                        String addressFull = location.address.label;

                                                        address.setCountryName(countryName);
                                                        address.setCountryCode(countryCode);
                                                        address.setAddressLine(0, addressFull);
                                                        address.setAdminArea(addressArea);
                                                        address.setLocality(addressLocality);
                                                        listener.onTaskGetGeoCodeRandSuccess(address);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception exception) {
                                    // A parse failure here is only logged. The listener gets
                                    // neither success nor failure, so callers must not rely on
                                    // exactly one callback.
                                    Utils.CreateLogFile("WebServiceControl.GetAddressByLocationRandMcNally.onResponse: " + exception.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.CreateLogFile("WebServiceControl.GetAddressByLocationRandMcNally: " + error.getMessage());
                        // Network and HTTP errors from Volley are the only failures this method
                        // reports through the listener from the callback.
                        listener.onTaskGetGeoCodeRandFailure(error);
                    }
                });

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.GetAddressByLocationRandMcNally: " + e.getMessage());
            listener.onTaskGetGeoCodeRandFailure(e);
        }
    }

    /**
     * Asynchronous reverse geocoding for a different reply shape: a JSON object with a "status"
     * field and a "results" array. It reads the first result's municipality, state_province,
     * country_code and formatted_address, and any of these that is absent becomes "". No country
     * name is set here.
     */
    public static void GetAddressByLocation(String sURL, IDelegateGetGeoCodeTaskControl listener) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        Address address = new Address(Locale.getDefault());

        try {
            if (Utils.IsOnline()) {
                RequestQueue requestQueue = getRequestQueue();
                StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, sURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String responseText) {
                                try {
                                    if (responseText != null) {
                                        JSONObject jsonResponse = new JSONObject(responseText);
                                        // A status other than "OK" ends quietly with no callback.
                                        // A reply without a status field throws a JSONException,
                                        // which the catch below logs.
                                        if (jsonResponse.get("status").equals("OK")) {
                                            JSONArray results = new JSONArray(jsonResponse.get("results").toString());

                                            // An empty results array also ends without any
                                            // callback.
                                            if (results.length() >= 1) {
                                                JSONObject components = new JSONObject(results.get(0).toString());
                                                String addressLocality = "";
                                                String addressArea = "";
                                                String addressCountry = "";
                                                String addressFull = "";

                                                if (components.has("municipality"))
                                                    addressLocality = components.getString("municipality");
                                                if (components.has("state_province"))
                                                    addressArea = components.getString("state_province");
                                                if (components.has("country_code"))
                                                    addressCountry = components.getString("country_code");
                                                if (components.has("formatted_address"))
                                                    addressFull = components.getString("formatted_address");

                                                address.setCountryCode(addressCountry);
                                                address.setAddressLine(0, addressFull);
                                                address.setAdminArea(addressArea);
                                                address.setLocality(addressLocality);
                                                listener.onTaskGetGeoCodeSuccess(address);
                                            }
                                        }
                                    }
                                } catch (Exception exception) {
                                    Utils.CreateLogFile("WebServiceControl.GetAddressByLocation.onResponse: " + exception.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.CreateLogFile("WebServiceControl.GetAddressByLocation: " + error.getMessage());
                        listener.onTaskGetGeoCodeFailure(error);
                    }
                });

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.GetEquipments: " + e.getMessage());
            listener.onTaskGetGeoCodeFailure(e);
        }
    }

    /**
     * Blocking fetch of a driver's DVIR reports from GetDVIRReportsForDriver. The reply's "result"
     * field serves both as a status and as the expected number of reports. The method returns null
     * when offline, on failure, on a negative result, or when the count does not match.
     */
    public static List<ReportService> GetReportsOld(int hosDriverId) {
        List<ReportService> reports = null;
        JSONObject jsonResponse;
        JSONArray reportsJson;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "GetDVIRReportsForDriver";

                String NAMESPACE = "http://tempuri.org/";
                String URL = GetDVIRUrl();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSDriverId", hosDriverId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = envelope.getResponse().toString();

                jsonResponse = new JSONObject(responseText);
                final int responseCode = jsonResponse.getInt("result");
                // Worked cases: result 3 with three items in data returns three reports; result 3
                // with two items returns null; result -1 returns null without reading data. Result
                // 0 with an empty data array returns an empty list.
                if (responseCode >= 0) {
                    reportsJson = jsonResponse.getJSONArray("data");
                    List<ReportService> reportList = new ArrayList<>();

                    for (int i = 0; i < reportsJson.length(); i++) {
                        // A non-object element in data throws a ClassCastException here, and the
                        // whole call then returns null.
                        JSONObject reportJson = (JSONObject) reportsJson.get(i);
                        ReportService report = new ReportService();
                        report.ConvertJSONObjectToEntity(reportJson);
                        // Each downloaded report gets status 2, the same value GetReports assigns.
                        report.setStatus(2);

                        reportList.add(report);
                    }

                    // Solo se acepta la lista si coincide con el total indicado por el servidor
                    if (responseCode == reportList.size()) {
                        reports = reportList;
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.GetDVIRReports: " + e.getMessage());
        }

        return reports;
    }

    /**
     * Blocking fetch of the last DVIR reports for a tractor from GetLastDVIRReportByTractor.
     * Reports are accepted only when the reply code is exactly 1 and data is present. Otherwise
     * the result stays null, unless the Utils certification check further down turns it into an
     * empty list.
     */
    public static List<ReportService> GetReports(DVIRReportsRequest request) {
        List<ReportService> reports = null;

        try {
            if (Utils.IsOnline()) {
                Gson gson = new Gson();
                final String METHOD_NAME = "GetLastDVIRReportByTractor";

                String NAMESPACE = "http://tempuri.org/";
                String URL = GetDVIRUrl();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
                soapRequest.addProperty("TractorId", request.getTractorId());
                soapRequest.addProperty("TractorNumber", request.getTractorNumber());
                soapRequest.addProperty("HOSClientId", request.getHOSClientId());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(soapRequest);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = envelope.getResponse().toString();

                ReportsActionResponse response = gson.fromJson(responseText, ReportsActionResponse.class);
                // Any code other than 1, including 0, leaves reports null.
                if (response != null && response.getCode() == 1 && response.getData() != null) {
                    List<ReportService> reportList = new ArrayList<>();

                    for (int i = 0; i < response.getData().size(); i++) {
                        UploadDVIRReportRequest reportServiceItem = response.getData().get(i);
                        ReportService report = new ReportService();
                        // Each UploadDVIRReportRequest from the server is converted back into a
                        // local ReportService.
                        report.convertReportServiceToReportRequest(reportServiceItem);
                        report.setStatus(2);

                        reportList.add(report);
                    }

                    reports = reportList;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.GetDVIRReports: " + e.getMessage());
        }

        // When this Utils check is true, callers never see null, even after an offline call or a
        // failure, because null becomes an empty list. In every other case null is still a
        // possible result.
        if (Utils.AurelioCertification()) {
            if (reports == null) {
                reports = new ArrayList<>();
            }
        }

        return reports;
    }

    /**
     * Blocking download of the events tied to a device id. The parsed EventsResponse is returned
     * as it is, with no code check. Null means offline, a failure or an empty reply.
     */
    public static EventsResponse GetEventsByELD(String mobileId) {
        EventsResponse response = null;
        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "GetEventsByELD";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("MobileId", mobileId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = envelope.getResponse().toString();
                response = new Gson().fromJson(responseText, EventsResponse.class);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.GetEventsByELD: " + e.getMessage());
        }

        return response;
    }

    /**
     * Blocking download of one driver's events for a rule set. Null covers offline, failure, an
     * empty reply and a reply with code 0, so callers get a non-null response only for a non-zero
     * code.
     */
    public static LoginDataResponse GetEventsByHOSDriver(int hosDriverId, int hosRuleSetId) {

        LoginDataResponse response = null;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "GetEventsByHOSDriver";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSDriverId", hosDriverId);
                request.addProperty("HOSRuleSetId", hosRuleSetId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = envelope.getResponse().toString();
                response = new Gson().fromJson(responseText, LoginDataResponse.class);

                // Un código 0 se descarta
                if (response != null && response.getCode() == 0) {
                    response = null;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.GetEventsByHOSDriver2: " + e.getMessage());
        }

        return response;
    }

    /**
     * Asks the HOS service whether a newer build exists for this package and device. The result is
     * the reply's versionControlCode, or 0 when offline, on failure or when the field is missing,
     * so 0 cannot be told apart from a real server value of 0.
     */
    @Deprecated
    public static int isNewVersionAvailable() {
        String responseText;
        JSONObject jsonObject;
        int versionControlCode = 0;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "IsNewVersionAvailable";

                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                // The version code, package name and device id are read at call time from Utils,
                // the context and the singleton. The singleton must already hold the mobile id.
                request.addProperty("AppVersion", Utils.GetVersionCode());
                request.addProperty("PackageName", MyApplication.GetAppContext().getPackageName());
                request.addProperty("MobileId", MySingleton.getInstance().getMobileId());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);

                responseText = envelope.getResponse().toString();

                jsonObject = new JSONObject(responseText);

                if (jsonObject.has("versionControlCode"))
                    versionControlCode = jsonObject.getInt("versionControlCode");
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.isNewVersionAvailable: " + e.getMessage());
        }

        return versionControlCode;
    }

    /**
     * Blocking upload of a DVIR report PDF and its metadata through UploadDVIRReport2. The reply
     * is a bare integer that is returned as the new report id. A return of 0 means offline,
     * failure or a reply that is not a number.
     */
    public static int UploadFile(final byte[] file, ReportService reportService) {
        int returnId = 0;
        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "UploadDVIRReport2";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetDVIRUrl();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("AppVersion", reportService.getAppVersion());
                // The byte array is sent as base64 text. This works only because MarshalBase64 is
                // registered on the envelope below.
                request.addProperty("File", file);                                  // File
                request.addProperty("PDFFileName", reportService.getFileName());    // FileName
                request.addProperty("HOSDriverId", reportService.getHosDriverId());
                request.addProperty("Timestamp", reportService.getTimestamp());
                request.addProperty("TractorNumber", reportService.getTractorNumber());
                request.addProperty("TrailerNumber", reportService.getTrailerNumber());
                request.addProperty("Condition", reportService.getCondition());
                request.addProperty("Remarks", reportService.getRemark());          // Comment
                request.addProperty("PDFFileNameFull", reportService.getFileNameFull());
                request.addProperty("HOSAssetId", reportService.getHosAssetId());
                request.addProperty("HOSClientId", reportService.getHosClientId());
                request.addProperty("HOSClientTimeZoneId", reportService.getHosClientTimeZoneId());
                request.addProperty("DriverName", reportService.getDriverName());
                request.addProperty("DriverLastName", reportService.getDriverLastName());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Registering MarshalBase64 lets ksoap2 serialize byte[] properties as base64. It
                // must happen before the envelope is written, because without it the file property
                // cannot be serialized.
                new org.ksoap2.serialization.MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // The reply must be a simple value. A complex element makes this cast throw, and
                // Integer.valueOf throws on text that is not a number, so both cases return 0.
                final String responseText = ((SoapPrimitive) envelope.getResponse()).toString();
                returnId = Integer.valueOf(responseText);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.UploadFile: " + e.getMessage());
        }

        return returnId;
    }

    /**
     * Older upload through UploadDVIRReport. It sends only the first ten metadata fields, without
     * asset, client, time zone or driver names. Exceptions are dropped without logging and give 0.
     */
    public static int UploadFileOld(final byte[] file, ReportService reportService) {
        int returnId = 0;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "UploadDVIRReport";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetDVIRUrl();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("AppVersion", reportService.getAppVersion());
                request.addProperty("File", file);                                  // File
                request.addProperty("PDFFileName", reportService.getFileName());    // FileName
                request.addProperty("HOSDriverId", reportService.getHosDriverId());
                request.addProperty("Timestamp", reportService.getTimestamp());
                request.addProperty("TractorNumber", reportService.getTractorNumber());
                request.addProperty("TrailerNumber", reportService.getTrailerNumber());
                request.addProperty("Condition", reportService.getCondition());
                request.addProperty("Remarks", reportService.getRemark());          // Comment
                request.addProperty("PDFFileNameFull", reportService.getFileNameFull());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new org.ksoap2.serialization.MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = ((SoapPrimitive) envelope.getResponse()).toString();
                returnId = Integer.valueOf(responseText);
            }
        } catch (Exception e) {
        }

        return returnId;
    }

    /**
     * Sube el PDF con todos los defectos
     */
    public static boolean UploadFullFile(final byte[] file, ReportService reportService) {
        // Blocking upload of the complete PDF for a report that already has a server DVIR id,
        // which is passed as DVIRReportId. Only a reply that Boolean.parseBoolean reads as true,
        // meaning "true" in any letter case, gives true. Any other text, offline or an exception
        // gives false.
        boolean hasBeenWroten = false;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "UploadFullDVIRReport2";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetDVIRUrl();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("File", file);                                          // file
                request.addProperty("PDFFileName", reportService.getFileNameFull());        // filename
                request.addProperty("DVIRReportId", reportService.getHosDVIRReportId());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new org.ksoap2.serialization.MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = ((SoapPrimitive) envelope.getResponse()).toString();
                hasBeenWroten = Boolean.parseBoolean(responseText);
            }
        } catch (Exception e) {
        }

        return hasBeenWroten;
    }

    /**
     * Blocking download of a DVIR PDF by file name. The reply is base64 text that is decoded and
     * written to the HOS storage directory under the same name. Returns true only after the bytes
     * are written, and false when offline or on any failure, never null.
     */
    public static Boolean DownloadPDFFile(String fileName) {
        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "DownloadDVIRReportFile";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetDVIRUrl();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("PDFFileName", fileName);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = ((SoapPrimitive) envelope.getResponse()).toString();

                // DEFAULT decodes the standard base64 alphabet and accepts line breaks. Input that
                // is not valid base64 throws an IllegalArgumentException, and the method then
                // returns false.
                byte[] bytesArray = Base64.decode(responseText, Base64.DEFAULT);

                // The directory is created on first use. If mkdirs fails, the exception is thrown
                // so that no write is attempted and the method returns false.
                File fileDir = new File(Core.STORAGE_PATH_HOS);
                if (!fileDir.exists()) {
                    if (!fileDir.mkdirs()) {
                        throw new Exception("Unable to create directory");
                    }
                }
                File file = new File(fileDir, fileName);
                // FileOutputStream truncates an existing file, so downloading the same name again
                // replaces it. The finally block closes the stream even when the write fails.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    fileOutputStream.write(bytesArray);
                } finally {
                    fileOutputStream.close();
                }

                return true;
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.DownloadPDFFile: " + e.getMessage());
        }

        return false;
    }

    /**
     * Blocking request for the HOS service to send an email with one attachment. The return is the
     * reply's "result" integer, or 0 when offline, on any exception or when the field is missing.
     * Exceptions are not logged.
     */
    public static int SendEmail(int HOSClientId, int HOSDriverId, String Subject, String Body, String Destinations, byte[] File, String FileName) {
        int success = 0;
        JSONObject jsonObject;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "SendEmail";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("HOSDriverId", HOSDriverId);
                request.addProperty("Subject", Subject);
                request.addProperty("Body", Body);
                request.addProperty("Destinations", Destinations);
                request.addProperty("File", File);
                request.addProperty("FileName", FileName);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The attachment is a byte array, so base64 marshalling must be registered for
                // ksoap2 to serialize it.
                new MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = envelope.getResponse().toString();
                jsonObject = new JSONObject(responseText);

                if (jsonObject != null && jsonObject.has("result"))
                    success = jsonObject.getInt("result");
            }
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Older Canadian ELD export email with a single attachment sent as base64. It returns the
     * reply's "result" or 0, like SendEmail.
     */
    public static int SendEldExportEmailToCanadaOld(int HOSClientId, int HOSDriverId, String FileComment, String PackageName, String Destinations, byte[] File, String FileName) {
        int success = 0;
        JSONObject jsonObject;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "SendEldExportEmailToCanada";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSClientId", HOSClientId);
                request.addProperty("HOSDriverId", HOSDriverId);
                request.addProperty("PackageName ", PackageName);
                request.addProperty("FileComment  ", FileComment);
                request.addProperty("Destinations", Destinations);
                request.addProperty("File", File);
                request.addProperty("FileName", FileName);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = envelope.getResponse().toString();
                jsonObject = new JSONObject(responseText);

                if (jsonObject != null && jsonObject.has("result"))
                    success = jsonObject.getInt("result");
            }
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Export email with several files. All arguments are packed into one ExportELDRequest and sent
     * as a single JSON string parameter named Request. The driver must not be null, because its
     * user name is read. The return is "result" or 0.
     */
    public static int SendEldExportEmailToCanadaWithFiles(int hosClientId, int hosDriverId, String fileComment, String packageName, String destinations, List<FilesRequest> files, Driver driver) {
        int success = 0;
        JSONObject jsonObject;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "SendEldExportEmailToCanadaWithFiles";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                ExportELDRequest exportELDRequest = new ExportELDRequest();
                exportELDRequest.setHOSClientId(hosClientId);
                exportELDRequest.setHOSDriverId(hosDriverId);
                exportELDRequest.setPackageName(packageName);
                exportELDRequest.setFileComment(fileComment);
                exportELDRequest.setDestinations(destinations);
                exportELDRequest.setFiles(files);
                exportELDRequest.setHOSUserName(driver.getHosUserName());

                Gson gson = new Gson();
                String jsonExportELDRequest = gson.toJson(exportELDRequest);
                // The JSON includes the FilesRequest list as serialized by Gson, so the server
                // receives everything in this one string parameter.
                request.addProperty("Request", jsonExportELDRequest);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = envelope.getResponse().toString();
                jsonObject = new JSONObject(responseText);

                if (jsonObject != null && jsonObject.has("result"))
                    success = jsonObject.getInt("result");
            }
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Newer export email that also sends the ELD identifier, certification id and language. It
     * returns the parsed ActionResponse, or null when offline, on an empty reply or on any
     * failure, which is logged.
     */
    public static ActionResponse SendEldExportEmailToCanadaWithFilesNew(int hosClientId, int hosDriverId, String fileComment, String packageName, String destinations, List<FilesRequest> files, Driver driver) {
        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "SendEldExportEmailToCanadaNew";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                ExportELDCanadaRequest exportELDRequest = new ExportELDCanadaRequest();
                exportELDRequest.setHOSClientId(hosClientId);
                exportELDRequest.setHOSDriverId(hosDriverId);
                exportELDRequest.setFileComment(fileComment);
                exportELDRequest.setDestinations(destinations);
                exportELDRequest.setHOSUserName(driver.getHosUserName());
                exportELDRequest.setFiles(files);

                // Missing ELD information for this driver sends empty strings for both ELD fields
                // instead of stopping the export.
                ELDInformation eldInformation = EldDataManager.getInstance()
                        .GetEldInformation(driver);

                exportELDRequest.setELDIdentifier(eldInformation != null ?
                        eldInformation.getEldIdentifier() : "");
                exportELDRequest.setELDCertificationId(eldInformation != null ?
                        eldInformation.getEldCertification() : "");
                // The language comes from the singleton's current Eld. That Eld must exist, or the
                // exception path returns null.
                exportELDRequest.setLanguage(MySingleton.getInstance().getEld().getLanguage());

                String jsonExportELDRequest = new Gson().toJson(exportELDRequest);
                request.addProperty("Request", jsonExportELDRequest);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // An empty or missing reply returns null from the code below instead of handing
                // Gson empty text.
                if (envelope.getResponse() != null && envelope.getResponse().toString().length() > 0) {
                    final String responseText = envelope.getResponse().toString();
                    return new Gson().fromJson(responseText, ActionResponse.class);
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.SendEldExportEmailToCanadaWithFilesNew: " + e.getMessage());
        }

        return null;
    }

    /**
     * Older DVIR upload that sends the same metadata as UploadFile plus the defect list,
     * serialized with Gson as a JSON string named ErrorList. It returns the integer reply as the
     * id, or 0 with no logging on any failure.
     */
    public static int UploadDVIRReportWithDefectsOld(final byte[] file, ReportService reportService) {
        int returnId = 0;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "UploadDVIRReportWithDefects";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetDVIRUrl();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("AppVersion", reportService.getAppVersion());
                request.addProperty("File", file);                                  // File
                request.addProperty("PDFFileName", reportService.getFileName());    // FileName
                request.addProperty("HOSDriverId", reportService.getHosDriverId());
                request.addProperty("Timestamp", reportService.getTimestamp());
                request.addProperty("TractorNumber", reportService.getTractorNumber());
                request.addProperty("TrailerNumber", reportService.getTrailerNumber());
                request.addProperty("Condition", reportService.getCondition());
                request.addProperty("Remarks", reportService.getRemark());          // Comment
                request.addProperty("PDFFileNameFull", reportService.getFileNameFull());
                request.addProperty("HOSAssetId", reportService.getHosAssetId());
                request.addProperty("HOSClientId", reportService.getHosClientId());
                request.addProperty("HOSClientTimeZoneId", reportService.getHosClientTimeZoneId());
                request.addProperty("DriverName", reportService.getDriverName());
                request.addProperty("DriverLastName", reportService.getDriverLastName());

                // Añade la lista de defectos del DVIR
                Gson gson = new Gson();
                request.addProperty("ErrorList", gson.toJson(reportService.getListAssetDVIRDefect()));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new org.ksoap2.serialization.MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = ((SoapPrimitive) envelope.getResponse()).toString();
                returnId = Integer.valueOf(responseText);
            }
        } catch (Exception e) {
        }

        return returnId;
    }

    /**
     * DVIR upload through UploadDVIRReportWithDefects3. The report, including the file handed to
     * convertReportServiceToReportRequest, is turned into one UploadDVIRReportRequest and sent as
     * a single JSON string named Report. The integer reply is the id, and any failure gives 0.
     */
    public static int UploadDVIRReportWithDefectsSoap(byte[] file, ReportService reportService) {
        int returnId = 0;

        try {
            if (Utils.IsOnline()) {
                Gson gson = new Gson();
                UploadDVIRReportRequest reportRequest = new UploadDVIRReportRequest();
                reportRequest.convertReportServiceToReportRequest(reportService, file);

                final String METHOD_NAME = "UploadDVIRReportWithDefects3";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetDVIRUrl();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("Report", gson.toJson(reportRequest));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new org.ksoap2.serialization.MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = ((SoapPrimitive) envelope.getResponse()).toString();
                returnId = Integer.valueOf(responseText);
            }
        } catch (Exception e) {
        }

        return returnId;
    }

    /**
     * Blocking REST upload through Volley. The request is queued and the calling thread then waits
     * on a RequestFuture for up to 120 s. Because Volley delivers results on the main thread by
     * default, calling this from the main thread would block until the timeout and return 0.
     */
    public static int UploadDVIRReportWithDefectsRestVolley(byte[] file, ReportService reportService) {
        int returnId = 0;

        try {
            if (Utils.IsOnline()) {
                RequestQueue requestQueue = getRequestQueue();
                String URL = "http://10.1.10.33:9000/Vehicle/UploadDVIRReport";

                UploadDVIRReportRequest reportRequest = new UploadDVIRReportRequest();
                reportRequest.convertReportServiceToReportRequest(reportService, file);

                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                // With a non-null body, this JsonObjectRequest constructor sends a POST. The
                // future is both the success listener and the error listener, so get() either
                // returns the reply or throws.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(URL, reportRequest, future, future);

                requestQueue.add(jsonRequest);
                JSONObject responseObject = future.get(120000L, TimeUnit.MILLISECONDS);

                if (responseObject != null) {
                    // The reply object's string form must parse as an integer, or the exception
                    // path returns 0.
                    returnId = Integer.valueOf(responseObject.toString());
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.UploadDVIRReportWithDefectsRest: " + e.getMessage());
        }

        return returnId;
    }

    /**
     * Blocking REST upload with OkHttp on the calling thread. The report is sent as a JSON body
     * and the reply body text is parsed as the integer id. Failures only print a stack trace and
     * return 0. This method has no online check.
     */
    public static int UploadDVIRReportWithDefectsRestHttpClient(byte[] file, ReportService reportService) {
        int returnId = 0;

        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            UploadDVIRReportRequest reportRequest = new UploadDVIRReportRequest();
            reportRequest.convertReportServiceToReportRequest(reportService, file);

            MediaType.parse("application/json; charset=utf-8");

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(reportRequest));
            Request request = new Request.Builder()
                    .url("http://10.1.10.33:9000/Vehicle/UploadDVIRReport")
                    .header("accept-charset", "utf-8")
                    .header("Content-Type", "application/json")
                    .post(body)
                    .build();
            // try-with-resources closes the response and its body after the id is read, which
            // releases the connection back to OkHttp's pool.
            try (okhttp3.Response response = client.newCall(request).execute()) {
                if (response != null) {
                    returnId = Integer.valueOf(response.body().string());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnId;
    }

    /**
     * Sends a set of defective items, serialized by Gson, as one JSON string named ErrorList and
     * returns the server's reply text as it is. When offline or on any failure it returns the
     * literal "Error", the same text a server could also return.
     */
    public static String InsertDefectsOfDVIR(DefectiveItemsFillServer errorList) {
        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "InsertDefectItems";
                String NAMESPACE = "http://tempuri.org/";
                String URL = "http://10.1.10.206:8096/Service1.asmx";
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                Gson gson = new Gson();
                String json = gson.toJson(errorList);
                request.addProperty("ErrorList", json);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                return ((SoapPrimitive) envelope.getResponse()).toString();
            }
        } catch (Exception e) {
        }

        return "Error";
    }

    /**
     * Records one failed transfer in TransferService's shared counters. Every failure sets the
     * delay to 5. The first failure moves the counter from -1 to 11 and each later one subtracts
     * 1, so the twelfth failure in a row reaches 0. At 0 the diagnostic fires only for a driver
     * without exemption 1 or a transfer with driver id 0, and the counter then returns to -1.
     */
    public static void updateFailTransferService(Driver driver, Transfer transfer) {

        try {
            TransferService.transferServiceTime = 5;
            // If the diagnostic condition is false when the counter reaches 0, the next failure
            // takes it to -1 and the one after that restarts at 11. A value of 12 or more is left
            // unchanged.
            if (TransferService.countTransferFail == -1)
                TransferService.countTransferFail = 12 - 1;
            else if (TransferService.countTransferFail < 12)
                TransferService.countTransferFail--;

            // The driver may be null. A transfer with HOS driver id 0 still qualifies on its own,
            // whatever the driver is.
            if (((driver != null && driver.getExemption() != 1) || transfer.getHosDriverId() == 0) && TransferService.countTransferFail == 0) {
                // The diagnostic receives the current time in epoch seconds. Setting the counter
                // to -1 afterwards means another twelve consecutive failures are needed before it
                // fires again.
                EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000, true);
                TransferService.countTransferFail = -1;
            }

        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.updateFailTransferService : Error2 " + e.getMessage());
        }
    }

    /**
     * Canadian export email with one base64 attachment through SendEldExportEmailToCanada2, which
     * also sends the driver's user name. The driver must not be null. It returns the reply's
     * "result" or 0, and failures are not logged.
     */
    public static int SendEldExportEmailToCanada(int hosClientId, int hosDriverId, String fileComment, String packageName, String destinations, byte[] file, String fileName, Driver driver) {
        int success = 0;
        JSONObject jsonObject;

        try {
            if (Utils.IsOnline()) {
                final String METHOD_NAME = "SendEldExportEmailToCanada2";
                String NAMESPACE = "http://tempuri.org/";
                String URL = GetURL();
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("HOSClientId", hosClientId);
                request.addProperty("HOSDriverId", hosDriverId);
                request.addProperty("PackageName ", packageName);
                request.addProperty("FileComment  ", fileComment);
                request.addProperty("Destinations", destinations);
                request.addProperty("File", file);
                request.addProperty("FileName", fileName);
                request.addProperty("HOSUserName", driver.getHosUserName());

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                new MarshalBase64().register(envelope);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                final String responseText = envelope.getResponse().toString();
                jsonObject = new JSONObject(responseText);

                if (jsonObject != null && jsonObject.has("result"))
                    success = jsonObject.getInt("result");
            }
        } catch (Exception e) {
        }

        return success;
    }


    /**
     * Posts login form fields with OkHttp on the calling thread. The reply body is read and
     * dropped and nothing is returned, so only an exception printed to the stack trace shows a
     * problem.
     */
    public static void TestResetServiceSyncronic(String HOSUserName, String Password, String MobileId, int HOSClientId, String DeviceToken) {
        try {
            OkHttpClient client = new OkHttpClient();
            MediaType.parse("application/json; charset=utf-8");
            RequestBody body = new FormBody.Builder()
                    .add("HOSUserName", HOSUserName)
                    .add("Password", Password)
                    .add("MobileId", MobileId)
                    .add("AndroidSDKVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .add("HOSClientId", String.valueOf(HOSClientId))
                    .add("DeviceToken", DeviceToken)
                    .add("FirebaseSenderId", "YOUR_FIREBASE_SENDER_ID")
                    .build();
            Request request = new Request.Builder()
                    .url("http://10.1.10.33:9497/api/hos/LogIn")
                    .header("accept-charset", "utf-8")
                    .header("Content-Type", "application/json")
                    .post(body)
                    .build();
            client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits an ELD output file to the federal ELD submission service as a SOAP 1.2 envelope
     * built by hand and posted with HttpURLConnection. The reply XML is parsed into the returned
     * FMCSAResponse. On any failure the method logs it and returns the blank response it created,
     * with no timestamp.
     */
    public static FMCSAResponse sendELDDataFile(String outputFilename, String outputFileBody, String outputFileComment) {
        FMCSAResponse response = new FMCSAResponse();

        try {
            SSLContext sc = Utils.getATSSLContext();

            // If Utils.serverHost("") returns an empty string, the public HTTPS submission
            // endpoint is used. Otherwise the request goes over plain HTTP to the returned host
            // with the same service path.
            URL url = new URL(Utils.serverHost("").isEmpty() ? "https://eldws.fmcsa.dot.gov/ELDSubmissionService.svc" : "http://" + Utils.serverHost("") + "/ELDSubmissionService.svc");

            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            // The custom SSL socket factory from Utils.getATSSLContext applies only when the
            // connection is HTTPS. A plain-HTTP override ignores it.
            if (conn instanceof HttpsURLConnection) ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());


            conn.setConnectTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Accept-Encoding", "Keep-gzip,deflate");
            conn.setRequestProperty("Content-type", "application/soap+xml; charset=utf-8");
            // The SOAP 1.2 action is sent both as this header and as the wsa:Action element inside
            // the envelope header below.
            conn.setRequestProperty("action", "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit");
            conn.setRequestProperty("Host", "eldws.fmcsa.dot.gov");
            conn.setRequestProperty("Connection", "Keep-Alive");


            String SOAP01 = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:fmc=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\">";
            String SOAP02 = "<soap:Header xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">";
            String SOAP03 = "<wsa:Action>http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit</wsa:Action></soap:Header>";
            String SOAP04 = "<soap:Body><fmc:Submit><fmc:data>";
            // Coloca el ELDIdentifier
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(MySingleton.getInstance().getActiveDriver());
            // ELD information for the singleton's active driver is required here. If it is
            // missing, the call throws and the method returns the blank response.
            String SOAP05 = "<fmc:ELDIdentifier>" + eldInformation.getModelIdentifier() + "</fmc:ELDIdentifier>";
            // ELDRegistrationId
            String SOAP06 = "<fmc:ELDRegistrationId>" + eldInformation.getRegistrationId() + "</fmc:ELDRegistrationId>";
            // CDATA keeps the output file body unescaped, so the body must not contain the
            // sequence "]]>", which would end the section early.
            String SOAP07 = "<fmc:OutputFileBody><![CDATA[" + outputFileBody + "]]></fmc:OutputFileBody>";
            // El comentario y el nombre del archivo se escapan para no romper el XML
            String SOAP08 = "<fmc:OutputFileComment>" + (outputFileComment != null ? TextUtils.htmlEncode(outputFileComment) : null) + "</fmc:OutputFileComment>";
            String SOAP09 = "<fmc:OutputFilename>" + (outputFilename != null ? TextUtils.htmlEncode(outputFilename) : null) + "</fmc:OutputFilename>";
            String SOAP10 = "<fmc:Test>false</fmc:Test>";
            String SOAP11 = "<fmc:Version>V1</fmc:Version>";
            String SOAP12 = "</fmc:data></fmc:Submit></soap:Body></soap:Envelope>";

            String SOAP;
            // The pieces are joined in a fixed order, with the data elements between fmc:data tags
            // in the order that SOAP05 through SOAP11 list them.
            SOAP = SOAP01 + SOAP02 + SOAP03 + SOAP04 + SOAP05 + SOAP06 + SOAP07 + SOAP08 + SOAP09 + SOAP10 + SOAP11 + SOAP12;

            try {
                OutputStream os = conn.getOutputStream();
                // OutputStreamWriter without a charset uses the platform default, which is UTF-8
                // on Android and matches the charset given in the Content-type header.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                writer.write(SOAP);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader rd = new BufferedReader(isr);
                String responseData = "";

                String line;
                // readLine drops line terminators, so multi-line XML reaches parseXML joined into
                // one line with no separators.
                while ((line = rd.readLine()) != null) {
                    responseData = responseData + line;
                }

                rd.close();

                response.parseXML(responseData);
            } finally {
                // disconnect runs whether the write, the read or the parsing fails, and the
                // exception then reaches the outer catch.
                conn.disconnect();
            }

            // The timestamp, in epoch seconds, is set only after the reply was read and parsed
            // without an exception, so a response that has one came from a completed exchange.
            response.setTimestamp(System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            Utils.CreateLogFile("WebServiceControl.sendELDDataFile: " + e.getMessage());
        }

        return response;
    }
}
