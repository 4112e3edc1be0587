/*
 * Holds a DVIR report in the shape of the server's JSON and turns it into that JSON.
 * convertReportServiceToReportRequest copies each report field from a ReportService and
 * base64-encodes the PDF bytes into file. toString then serialises all these fields with Gson. The
 * class extends JSONObject but puts no values into it, so the overridden toString is what makes a
 * Volley JsonObjectRequest carry these fields as its body. The getters and setters let a caller
 * read or change single fields after the copy.
 */
package modelClasses.dvir;

import android.util.Base64;
import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;
import modelClasses.AdditionalDataReportService;
import modelClasses.ReportService;
import org.json.JSONObject;

/**
 * A DVIR report as the DVIR server takes it (Gson JSON of UploadDVIRReportWithDefects3) and sends it back
 * (GetLastDVIRReportByTractor): the report fields and the PDF file as base64 text.
 * It is a JSONObject so that it can also be posted as the body of a Volley JsonObjectRequest.
 */
public class UploadDVIRReportRequest extends JSONObject implements Serializable {

    /**
     * A default Gson uses each field's name as its JSON key, so renaming any field in this class
     * changes the key the server receives.
     */
    private int hosDVIRReportId;
    private int hosDriverId;
    private String driverName;
    private String driverLastName;
    private int hosAssetId;
    private int hosClientId;
    private int hosClientTimeZoneId;
    private String tractorNumber;
    private String trailerNumber;
    private long timestamp;
    private long timeElapsed;
    private int reportType;
    private String formTemplate;
    /**
     * Boxed, so it can be null. A default Gson leaves null fields out of the JSON, so a null
     * progress sends no reportProgress key.
     */
    private Integer reportProgress;
    private int lastInspector;
    private int condition;
    private String remark;
    private String fileName;
    private String fileNameFull;
    private int appVersion;
    private int wifiOnly;
    /**
     * Serialised as a nested object whose assetList field becomes a JSON array of per-asset
     * defects; null here drops the key.
     */
    private ListAssetDVIRDefect listAssetDVIRDefect;
    private List<AdditionalDataReportService> additionalData;
    /**
     * Base64 text of the PDF, or an empty string when convertReportServiceToReportRequest got no
     * bytes.
     */
    private String file;

    public UploadDVIRReportRequest() {
    }

    /**
     * Fills this request from a stored report and the bytes of its PDF (null: no file).
     */
    public void convertReportServiceToReportRequest(ReportService reportService, byte[] pdf) {
        // reportService must not be null: this first getter call would throw before any field of
        // the request is set.
        this.hosDVIRReportId = reportService.getHosDVIRReportId();
        this.hosDriverId = reportService.getHosDriverId();
        this.driverName = reportService.getDriverName();
        this.driverLastName = reportService.getDriverLastName();
        this.hosAssetId = reportService.getHosAssetId();
        this.hosClientId = reportService.getHosClientId();
        this.hosClientTimeZoneId = reportService.getHosClientTimeZoneId();
        this.tractorNumber = reportService.getTractorNumber();
        this.trailerNumber = reportService.getTrailerNumber();
        this.timestamp = reportService.getTimestamp();
        this.timeElapsed = reportService.getTimeElapsed();
        this.reportType = reportService.getReportType();
        this.formTemplate = reportService.getFormTemplate();
        this.reportProgress = reportService.getReportProgress();
        this.lastInspector = reportService.getLastInspector();
        this.condition = reportService.getCondition();
        this.remark = reportService.getRemark();
        this.fileName = reportService.getFileName();
        this.fileNameFull = reportService.getFileNameFull();
        this.appVersion = reportService.getAppVersion();
        this.wifiOnly = reportService.getWifiOnly();
        // Stored by reference: the request keeps the very objects these getters return, so later
        // changes to them show up in the JSON that toString produces.
        this.listAssetDVIRDefect = reportService.getListAssetDVIRDefect();
        this.additionalData = reportService.getAdditionalData();
        // NO_WRAP keeps the text on one line, where the default flag would insert line breaks.
        // Every 3 bytes become 4 characters, so a 10-byte PDF gives 16 characters, padding
        // included. A null pdf yields an empty string, so the file key is still sent, unlike other
        // null String fields, which Gson omits.
        this.file = pdf != null ? Base64.encodeToString(pdf, Base64.NO_WRAP) : "";
    }

    /**
     * The JSON that a Volley JsonObjectRequest posts as its body: the same as the SOAP call sends.
     */
    @Override
    public String toString() {
        // Without this override, JsonObjectRequest would post JSONObject's own name/value map,
        // which holds none of these fields. Any logging or string concatenation of the request
        // also prints this full JSON, base64 PDF included.
        return new Gson().toJson(this);
    }

    public int getHosDVIRReportId() {
        return hosDVIRReportId;
    }

    public void setHosDVIRReportId(int hosDVIRReportId) {
        this.hosDVIRReportId = hosDVIRReportId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public int getHosAssetId() {
        return hosAssetId;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public int getHosClientTimeZoneId() {
        return hosClientTimeZoneId;
    }

    public void setHosClientTimeZoneId(int hosClientTimeZoneId) {
        this.hosClientTimeZoneId = hosClientTimeZoneId;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public void setTimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getFormTemplate() {
        return formTemplate;
    }

    public void setFormTemplate(String formTemplate) {
        this.formTemplate = formTemplate;
    }

    /**
     * May return null; unboxing the result straight into an int throws NullPointerException.
     */
    public Integer getReportProgress() {
        return reportProgress;
    }

    public void setReportProgress(Integer reportProgress) {
        this.reportProgress = reportProgress;
    }

    public int getLastInspector() {
        return lastInspector;
    }

    public void setLastInspector(int lastInspector) {
        this.lastInspector = lastInspector;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileNameFull() {
        return fileNameFull;
    }

    public void setFileNameFull(String fileNameFull) {
        this.fileNameFull = fileNameFull;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(int wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public ListAssetDVIRDefect getListAssetDVIRDefect() {
        return listAssetDVIRDefect;
    }

    /**
     * Passing null removes the defect list from the JSON, because Gson skips null fields.
     */
    public void setListAssetDVIRDefect(ListAssetDVIRDefect listAssetDVIRDefect) {
        this.listAssetDVIRDefect = listAssetDVIRDefect;
    }

    public List<AdditionalDataReportService> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(List<AdditionalDataReportService> additionalData) {
        this.additionalData = additionalData;
    }

    public String getFile() {
        return file;
    }

    /**
     * Stores the text as given, with no encoding, unlike convertReportServiceToReportRequest,
     * which base64-encodes raw bytes before storing them.
     */
    public void setFile(String file) {
        this.file = file;
    }

}
