// Stand-in for the HOS/DVIR servers (test and start scope): the methods of HOSWebService.asmx that
// the app calls, answered from the server's state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HOSWebService.asmx. Results are JSON texts whose keys are the app's model field names.
 * Log-in codes follow the app's Core.LoginCodeType; a driver logged in on one ELD who logs in on
 * another moves there, and the transfers the first ELD still sends for them are refused with
 * {@link #CODE_OTHER_ELD}.
 */
final class HosService implements HosServer.SoapService {
    /** Core.LoginCodeType.LOGIN_SUCCESS; failures use codes outside that enum. */
    static final int LOGIN_SUCCESS = 1;
    static final int LOGIN_WRONG_CREDENTIALS = 0;
    static final int LOGIN_DEACTIVATED = 6;
    static final int CODE_ACCEPTED = 1;
    static final int CODE_OTHER_ELD = 3;

    private final HosServer server;

    HosService(HosServer server) {
        this.server = server;
    }

    @Override
    public String call(Soap request) throws Exception {
        switch (request.method) {
            case "LogIn":
                return logIn(request);
            case "LogInForSupport":
                return logInForSupport(request);
            case "Logout":
                return logout(request);
            case "GetEventsByELD":
                return eventsByEld(request);
            case "GetEventsByHOSDriver":
                return eventsByDriver(request);
            case "ExecuteJson":
                return executeJson(request);
            case "SendEmail":
                return sendEmail(request);
            case "SendEldExportEmailToCanada2":
                return sendExportEmail(request);
            default:
                throw new IllegalArgumentException("HOSWebService has no method " + request.method);
        }
    }

    private String logIn(Soap request) {
        ServerData data = server.data;
        ServerData.Account account = data.accountByUser(request.text("HOSUserName"));
        JsonObject response = new JsonObject();
        if (account == null || !account.password.equals(request.text("Password"))) {
            response.addProperty("code", LOGIN_WRONG_CREDENTIALS);
            response.addProperty("message", "Wrong user name or password");
            return response.toString();
        }
        if (!account.active) {
            response.addProperty("code", LOGIN_DEACTIVATED);
            response.addProperty("message", "The account is deactivated");
            return response.toString();
        }
        String mobileId = request.text("MobileId");
        if (mobileId == null || mobileId.trim().isEmpty()) {
            response.addProperty("code", LOGIN_WRONG_CREDENTIALS);
            response.addProperty("message", "The ELD has no mobile id");
            return response.toString();
        }
        ServerData.Client client = data.clients.get(account.hosClientId);
        // The driver is now logged in on this ELD; a session on another ELD ends here.
        data.sessions.put(account.hosDriverId, mobileId);

        JsonObject driver = account.driver.deepCopy();
        driver.add("hosClient", client != null ? client.hosClient.deepCopy() : null);
        response.addProperty("code", LOGIN_SUCCESS);
        response.addProperty("message", "");
        response.add("hosDriverResponse", driver);
        if (account.driverAcum != null) {
            response.add("driverAcum", account.driverAcum.deepCopy());
        }
        response.add("assets", data.assetsFor(account.hosClientId, request.integer("HOSClientIdAsset"),
                request.number("LastModifiedAssetTimestamp")));
        response.add("shipments", array(data.shipments.get(account.hosDriverId)));
        return response.toString();
    }

    private String logInForSupport(Soap request) {
        ServerData data = server.data;
        JsonObject response = new JsonObject();
        for (ServerData.Support support : data.supports) {
            if (support.user.equalsIgnoreCase(String.valueOf(request.text("SupportUserName")).trim())
                    && support.password.equals(request.text("SupportPassword"))) {
                ServerData.Client client = data.clients.get(support.hosClientId);
                response.addProperty("code", LOGIN_SUCCESS);
                response.addProperty("message", "");
                response.add("hosAppClient", client != null ? client.hosClient.deepCopy() : null);
                response.add("assets", data.assetsFor(support.hosClientId, request.integer("HOSClientIdAsset"),
                        request.number("LastModifiedAssetTimestamp")));
                return response.toString();
            }
        }
        response.addProperty("code", LOGIN_WRONG_CREDENTIALS);
        response.addProperty("message", "Wrong user name or password");
        return response.toString();
    }

    private String logout(Soap request) {
        int hosDriverId = request.integer("HOSDriverId");
        String mobileId = request.text("MobileId");
        if (mobileId != null && mobileId.equals(server.data.sessions.get(hosDriverId))) {
            server.data.sessions.remove(hosDriverId);
        }
        return "true";
    }

    /** Everything recorded on one ELD (all drivers and unidentified driving) and its last sequence id. */
    private String eventsByEld(Soap request) {
        List<JsonObject> events = server.data.eventsOfEld(request.text("MobileId"));
        int lastSequenceId = 0;
        for (JsonObject event : events) {
            lastSequenceId = Math.max(lastSequenceId, Json.integer(event, "eventSequenceId"));
        }
        JsonObject response = new JsonObject();
        response.add("events", array(events));
        response.addProperty("lastSequenceId", lastSequenceId);
        return response.toString();
    }

    /** The driver's events and the drivers logged in on the same ELD; each list's code is its size. */
    private String eventsByDriver(Soap request) {
        ServerData data = server.data;
        int hosDriverId = request.integer("HOSDriverId");
        JsonObject response = new JsonObject();
        response.addProperty("code", data.accounts.containsKey(hosDriverId) ? 1 : 0);
        response.add("events", actionResponse(array(data.eventsOfDriver(hosDriverId))));

        JsonArray coDrivers = new JsonArray();
        String mobileId = data.sessions.get(hosDriverId);
        for (Map.Entry<Integer, String> session : data.sessions.entrySet()) {
            ServerData.Account other = data.accounts.get(session.getKey());
            if (mobileId != null && session.getKey() != hosDriverId && mobileId.equals(session.getValue()) && other != null) {
                JsonObject coDriver = new JsonObject();
                coDriver.addProperty("hosDriverId", other.hosDriverId);
                coDriver.addProperty("hosUserName", Json.text(other.driver, "hosUserName"));
                coDriver.addProperty("firstName", Json.text(other.driver, "firstName"));
                coDriver.addProperty("lastName", Json.text(other.driver, "lastName"));
                coDrivers.add(coDriver);
            }
        }
        response.add("coDrivers", actionResponse(coDrivers));
        return response.toString();
    }

    /**
     * One queued change of the app. The motive number is the ordinal of the app's
     * Core.TransferMotive; its name says what the data (JSON of a model object) changes here.
     */
    private String executeJson(Soap request) {
        ServerData data = server.data;
        int motive = request.integer("Motive");
        int hosDriverId = request.integer("HOSDriverId");
        String mobileId = request.text("MobileId");
        String json = request.text("DataJson");
        String name = motiveName(motive);
        String session = data.sessions.get(hosDriverId);

        int code = CODE_ACCEPTED;
        String message = "";
        boolean logout = "LOGOUT".equals(name) || "LOGOUT_DVIR".equals(name);
        if (hosDriverId > 0 && session != null && mobileId != null && !session.equals(mobileId) && !logout) {
            code = CODE_OTHER_ELD;
            message = "The driver is logged in on another ELD";
        } else {
            apply(name, hosDriverId, mobileId, json);
            if (logout && mobileId != null && mobileId.equals(session)) {
                data.sessions.remove(hosDriverId);
            }
        }
        server.transfers.add(new HosServer.ReceivedTransfer(motive, hosDriverId, mobileId, request.text("Version"),
                request.number("Timestamp"), json, code));
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("message", message);
        response.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return response.toString();
    }

    private void apply(String name, int hosDriverId, String mobileId, String json) {
        ServerData data = server.data;
        JsonElement parsed = json == null || json.trim().isEmpty() ? null : JsonParser.parseString(json);
        if (parsed == null || !parsed.isJsonObject()) {
            return;
        }
        JsonObject object = parsed.getAsJsonObject();
        long now = System.currentTimeMillis() / 1000;
        switch (name) {
            case "ADD_EVENT":
            case "LOGOUT":
                if (!object.has("mobileId") || object.get("mobileId").isJsonNull()) {
                    object.addProperty("mobileId", mobileId);
                }
                data.putEvent(object);
                break;
            case "ADD_DRIVER": {
                ServerData.Account account = data.accounts.get(Json.integer(object, "hosDriverId"));
                if (account != null) {
                    merge(account.driver, object);
                }
                break;
            }
            case "ADD_DRIVER_ACUM": {
                ServerData.Account account = data.accounts.get(Json.integer(object, "hosDriverId"));
                if (account != null) {
                    account.driverAcum = object;
                }
                break;
            }
            case "ADD_HOS_CLIENT": {
                ServerData.Client client = data.clients.get(Json.integer(object, "hosClientId"));
                if (client != null) {
                    merge(client.hosClient, object);
                }
                break;
            }
            case "ADD_ASSET":
                // One Asset, or an AddAssetRequest holding several.
                if (object.has("assets") && object.get("assets").isJsonArray()) {
                    for (JsonElement element : object.getAsJsonArray("assets")) {
                        JsonObject asset = element.getAsJsonObject();
                        if (Json.integer(asset, "hosClientId") == 0) {
                            asset.addProperty("hosClientId", Json.integer(object, "hosClientId"));
                        }
                        data.putAsset(asset, now);
                    }
                } else {
                    data.putAsset(object, now);
                }
                break;
            case "ADD_VIN":
                // A vehicle profile whose tractor got a new VIN: the carrier's tractor takes it. A
                // VIN alone (no tractor) is what the driver reported: kept as such, never an asset.
                if (object.has("tractorNumber")) {
                    JsonObject tractor = new JsonObject();
                    tractor.addProperty("assetId", Json.integer(object, "hosAssetId"));
                    tractor.addProperty("hosClientId", Json.integer(object, "hosClientId"));
                    tractor.addProperty("type", 0);
                    tractor.addProperty("number", Json.text(object, "tractorNumber"));
                    tractor.addProperty("vin", Json.text(object, "tractorVin"));
                    tractor.addProperty("plate", Json.text(object, "tractorLicensePlate"));
                    tractor.addProperty("registrationState", Json.text(object, "tractorRegistration"));
                    data.updateAsset(tractor, now);
                } else {
                    data.reportedVins.add(object);
                }
                break;
            case "ADD_SHIPMENT": {
                List<JsonObject> list = data.shipments.computeIfAbsent(Json.integer(object, "hosDriverId"), k -> new java.util.ArrayList<>());
                String number = Json.text(object, "shipmentNumber");
                list.removeIf(shipment -> number != null && number.equals(Json.text(shipment, "shipmentNumber")));
                // Core.ShipmentAction: INSERT = 0, DELETE = 1.
                if (Json.integer(object, "action") != 1) {
                    list.add(object);
                }
                break;
            }
            case "ADD_VIOLATION":
                data.violations.computeIfAbsent(hosDriverId, k -> new java.util.ArrayList<>()).add(object);
                break;
            case "DELETE_VIOLATIONS": {
                long from = Json.number(object, "timestamp");
                List<JsonObject> list = data.violations.get(hosDriverId);
                if (list != null) {
                    list.removeIf(violation -> Json.number(violation, "violationTimestamp") >= from);
                }
                break;
            }
            default:
                // Kept in the list of transfers only.
                break;
        }
    }

    /** Copies the fields the server keeps for an object from the app's copy. */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            if (into.has(field.getKey())) {
                into.add(field.getKey(), field.getValue());
            }
        }
    }

    private String sendEmail(Soap request) {
        Map<String, byte[]> attachments = new LinkedHashMap<>();
        byte[] file = request.bytes("File");
        if (file != null) {
            attachments.put(request.text("FileName"), file);
        }
        server.emails.add(new HosServer.Email(request.method, request.integer("HOSClientId"), request.integer("HOSDriverId"),
                request.text("Subject"), request.text("Body"), request.text("Destinations"), attachments));
        return result(1);
    }

    /** The ELD output file e-mailed to the destinations (element names may end in spaces). */
    private String sendExportEmail(Soap request) {
        Map<String, byte[]> attachments = new LinkedHashMap<>();
        byte[] file = request.bytes("File");
        if (file != null) {
            attachments.put(request.text("FileName"), file);
        }
        server.emails.add(new HosServer.Email(request.method, request.integer("HOSClientId"), request.integer("HOSDriverId"),
                "ELD records of " + request.text("HOSUserName"), request.text("FileComment"), request.text("Destinations"), attachments));
        return result(1);
    }

    private static String result(int value) {
        JsonObject response = new JsonObject();
        response.addProperty("result", value);
        return response.toString();
    }

    private static JsonObject actionResponse(JsonArray data) {
        JsonObject response = new JsonObject();
        response.addProperty("code", data.size());
        response.add("data", data);
        return response;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        if (list != null) {
            for (JsonObject item : list) {
                array.add(item.deepCopy());
            }
        }
        return array;
    }

    /** The name of the app's Core.TransferMotive constant with this ordinal ("" when unknown). */
    static String motiveName(int motive) {
        try {
            Object[] constants = Class.forName("utils.Core$TransferMotive", true, HosService.class.getClassLoader()).getEnumConstants();
            return motive >= 0 && motive < constants.length ? ((Enum<?>) constants[motive]).name() : "";
        } catch (ClassNotFoundException | LinkageError e) {
            return "";
        }
    }
}
