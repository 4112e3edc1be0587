// Stand-in for the HOS/DVIR servers (test and start scope): the methods of DVIRWebService.asmx that
// the app calls, answered from the reports and PDF files received.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

/** DVIRWebService.asmx: reports keep the JSON keys of the app's UploadDVIRReportRequest. */
final class DvirService implements HosServer.SoapService {
    private final HosServer server;

    DvirService(HosServer server) {
        this.server = server;
    }

    @Override
    public String call(Soap request) throws Exception {
        switch (request.method) {
            case "UploadDVIRReport2":
                return upload(request);
            case "UploadDVIRReportWithDefects3":
                return uploadWithDefects(request);
            case "UploadFullDVIRReport2":
                return uploadFull(request);
            case "DownloadDVIRReportFile":
                return download(request);
            case "GetLastDVIRReportByTractor":
                return lastReport(request);
            default:
                throw new IllegalArgumentException("DVIRWebService has no method " + request.method);
        }
    }

    /** The report's fields one by one and its PDF; answers the new report id. */
    private String upload(Soap request) {
        JsonObject report = new JsonObject();
        report.addProperty("appVersion", request.integer("AppVersion"));
        report.addProperty("fileName", request.text("PDFFileName"));
        report.addProperty("hosDriverId", request.integer("HOSDriverId"));
        report.addProperty("timestamp", request.number("Timestamp"));
        report.addProperty("tractorNumber", request.text("TractorNumber"));
        report.addProperty("trailerNumber", request.text("TrailerNumber"));
        report.addProperty("condition", request.integer("Condition"));
        report.addProperty("remark", request.text("Remarks"));
        report.addProperty("fileNameFull", request.text("PDFFileNameFull"));
        report.addProperty("hosAssetId", request.integer("HOSAssetId"));
        report.addProperty("hosClientId", request.integer("HOSClientId"));
        report.addProperty("hosClientTimeZoneId", request.integer("HOSClientTimeZoneId"));
        report.addProperty("driverName", request.text("DriverName"));
        report.addProperty("driverLastName", request.text("DriverLastName"));
        return String.valueOf(store(request.method, report, request.bytes("File")));
    }

    /** The whole report as JSON, its PDF inside. */
    private String uploadWithDefects(Soap request) {
        JsonObject report = JsonParser.parseString(request.text("Report")).getAsJsonObject();
        JsonElement file = report.remove("file");
        // The JSONObject base class of the app's request adds its own (empty) map: not a report field.
        report.remove("nameValuePairs");
        String base64 = file == null || file.isJsonNull() ? "" : file.getAsString();
        return String.valueOf(store(request.method, report, base64.isEmpty() ? null : Base64.getDecoder().decode(base64)));
    }

    private int store(String method, JsonObject report, byte[] file) {
        int id = server.reports.size() + 1;
        report.addProperty("hosDVIRReportId", id);
        String fileName = Json.text(report, "fileName");
        HosServer.DvirReport received = new HosServer.DvirReport(id, method, report, fileName, Json.text(report, "fileNameFull"));
        if (file != null && fileName != null) {
            received.files.put(fileName, file);
        }
        server.reports.add(received);
        return id;
    }

    /** The PDF with every defect, for a report received before. */
    private String uploadFull(Soap request) {
        int id = request.integer("DVIRReportId");
        byte[] file = request.bytes("File");
        String fileName = request.text("PDFFileName");
        for (HosServer.DvirReport report : server.reports) {
            if (report.hosDVIRReportId == id && file != null && fileName != null) {
                report.files.put(fileName, file);
                report.pdfFileNameFull = fileName;
                report.report.addProperty("fileNameFull", fileName);
                return "true";
            }
        }
        return "false";
    }

    /** A PDF received before (the newest report's of that name), base64 encoded; an unknown name is a SOAP fault. */
    private String download(Soap request) {
        byte[] file = server.file(request.text("PDFFileName"));
        if (file == null) {
            throw new IllegalArgumentException("No DVIR file " + request.text("PDFFileName"));
        }
        return Base64.getEncoder().encodeToString(file);
    }

    /** The newest report of the tractor (by asset id or number) of the carrier; none gives an empty list. */
    private String lastReport(Soap request) {
        int tractorId = request.integer("TractorId");
        String tractorNumber = request.text("TractorNumber");
        int hosClientId = request.integer("HOSClientId");
        JsonObject last = null;
        for (HosServer.DvirReport item : server.reports) {
            JsonObject report = item.report;
            boolean sameTractor = (tractorId > 0 && tractorId == Json.integer(report, "hosAssetId"))
                    || (tractorNumber != null && tractorNumber.equalsIgnoreCase(Json.text(report, "tractorNumber")));
            boolean sameClient = hosClientId == 0 || hosClientId == Json.integer(report, "hosClientId");
            if (sameTractor && sameClient && (last == null || Json.number(report, "timestamp") >= Json.number(last, "timestamp"))) {
                last = report;
            }
        }
        JsonArray data = new JsonArray();
        if (last != null) {
            data.add(last.deepCopy());
        }
        JsonObject response = new JsonObject();
        response.addProperty("code", 1);
        response.add("data", data);
        return response.toString();
    }
}
