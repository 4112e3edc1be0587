// Stand-in for the HOS/DVIR servers (test and start scope): the password change REST call and the
// FMCSA ELD file submission (SOAP 1.2) of the app, the help page of its help screen, and reverse
// geocoding from the places of the data file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.UUID;

final class OtherServices {
    private static final String JSON = "application/json; charset=utf-8";

    private final HosServer server;

    OtherServices(HosServer server) {
        this.server = server;
    }

    /**
     * POST /HOSDriver/ChangePassword, body = the app's ChangePasswordRequest as JSON. The user
     * name and the driver's license number must match an account; code 1 = changed.
     */
    String[] changePassword(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        ServerData.Account account = server.data.accountByUser(Json.text(request, "userName"));
        String license = Json.text(request, "driverLicense");
        String password = Json.text(request, "password");
        JsonObject response = new JsonObject();
        if (account == null || license == null
                || !license.trim().equalsIgnoreCase(String.valueOf(Json.text(account.driver, "licenseNumber")))) {
            response.addProperty("code", 2);
            response.addProperty("message", "The user name and license number do not match an account");
        } else if (password == null || password.isEmpty()) {
            response.addProperty("code", 3);
            response.addProperty("message", "The new password is empty");
        } else {
            account.password = password;
            response.addProperty("code", 1);
            response.addProperty("message", "The password has been changed");
        }
        return new String[]{"200", JSON, response.toString()};
    }

    /** The place of the data file nearest to the "lat" and "lon" of a query, null when none is given. */
    private JsonObject nearestPlace(String query) {
        double latitude = Double.NaN, longitude = Double.NaN;
        for (String pair : query != null ? query.split("&") : new String[0]) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals("lat"))
                latitude = Double.parseDouble(parts[1]);
            else if (parts.length == 2 && parts[0].equals("lon"))
                longitude = Double.parseDouble(parts[1]);
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject place : Double.isNaN(latitude) || Double.isNaN(longitude) ? new ArrayList<JsonObject>() : server.data.places) {
            double dLat = Math.toRadians(place.get("latitude").getAsDouble() - latitude);
            double dLon = Math.toRadians(place.get("longitude").getAsDouble() - longitude)
                    * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    private static String label(JsonObject place) {
        return Json.text(place, "name") + ", " + Json.text(place, "state") + ", " + Json.text(place, "countryCode");
    }

    /**
     * GET /Geocode/Results?lat=..&amp;lon=..: the nearest place as {status, results[{municipality,
     * state_province, country_code, formatted_address}]}; status ZERO_RESULTS without coordinates.
     */
    String[] geocodeResults(String query) {
        JsonObject place = nearestPlace(query);
        JsonObject response = new JsonObject();
        JsonArray results = new JsonArray();
        if (place != null) {
            JsonObject result = new JsonObject();
            result.addProperty("municipality", Json.text(place, "name"));
            result.addProperty("state_province", Json.text(place, "state"));
            result.addProperty("country_code", Json.text(place, "countryCode"));
            result.addProperty("formatted_address", label(place));
            results.add(result);
        }
        response.addProperty("status", place != null ? "OK" : "ZERO_RESULTS");
        response.add("results", results);
        return new String[]{"200", JSON, response.toString()};
    }

    /**
     * GET /Geocode/View?lat=..&amp;lon=..: the nearest place as response.view[0].result[0] {matchQuality,
     * location.address{city, state, country, label}}; an empty view list without coordinates.
     */
    String[] geocodeView(String query) {
        JsonObject place = nearestPlace(query);
        JsonArray views = new JsonArray();
        if (place != null) {
            JsonObject address = new JsonObject();
            address.addProperty("city", Json.text(place, "name"));
            address.addProperty("state", Json.text(place, "state"));
            address.addProperty("country", Json.text(place, "country"));
            address.addProperty("label", label(place));
            JsonObject location = new JsonObject();
            location.add("address", address);
            JsonObject result = new JsonObject();
            result.addProperty("matchQuality", 1.0);
            result.add("location", location);
            JsonArray resultList = new JsonArray();
            resultList.add(result);
            JsonObject view = new JsonObject();
            view.add("result", resultList);
            views.add(view);
        }
        JsonObject response = new JsonObject();
        response.add("view", views);
        JsonObject root = new JsonObject();
        root.add("response", response);
        return new String[]{"200", JSON, root.toString()};
    }

    /** GET /: the help and support page the app's help screen shows. */
    String[] helpPage() {
        return new String[]{"200", "text/html; charset=utf-8", "<html><head><title>Help and support</title></head><body>"
                + "<h1>Help and support</h1><p>Questions about your logs, the ELD or the app: call your carrier's"
                + " dispatch, or write to the support desk from the Help page of the carrier portal.</p></body></html>"};
    }

    /** POST /ELDSubmissionService.svc: records the output file and answers a submission id. */
    String[] fmcsaSubmit(byte[] body) throws Exception {
        Soap request = Soap.parse(body, null);
        String fileBody = request.text("OutputFileBody");
        // Only a missing or blank output file is rejected here, with one fixed error message.
        // Every other file is accepted without its contents being read. The FMCSA submission
        // service also checks the file's content and format against the ELD output file rules, and
        // it can answer errors and warnings for a file that is not empty.
        boolean accepted = fileBody != null && !fileBody.trim().isEmpty();
        String submissionId = UUID.randomUUID().toString();
        server.submissions.add(new HosServer.FmcsaSubmission(submissionId, request.text("ELDIdentifier"),
                request.text("ELDRegistrationId"), request.text("OutputFilename"), request.text("OutputFileComment"),
                fileBody, Boolean.parseBoolean(request.text("Test")), request.text("Version")));
        String ns = "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure";
        String xml = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
                + "<s:Header><a:Action s:mustUnderstand=\"1\">" + ns + "/IELDSubmissionService/SubmitResponse</a:Action></s:Header>"
                + "<s:Body><SubmitResponse xmlns=\"" + ns + "\"><SubmitResult xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<Broadcast i:nil=\"true\"/>"
                + "<ErrorCount>" + (accepted ? 0 : 1) + "</ErrorCount>"
                + "<InfoCount>0</InfoCount>"
                + "<Status>" + (accepted ? "Accepted" : "Rejected") + "</Status>"
                + "<SubmissionId>" + submissionId + "</SubmissionId>"
                + "<ValidationMessages>" + (accepted ? "" : "<ValidationMessage><Message>The output file is empty</Message>"
                + "<MessageType>Error</MessageType></ValidationMessage>") + "</ValidationMessages>"
                + "<WarningCount>0</WarningCount>"
                + "</SubmitResult></SubmitResponse></s:Body></s:Envelope>";
        return new String[]{"200", "application/soap+xml; charset=utf-8", xml};
    }
}
