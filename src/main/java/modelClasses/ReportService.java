/*
 * Models one DVIR report and fills it from two sources. ConvertJSONObjectToEntity parses a JSON
 * item key by key, and convertReportServiceToReportRequest copies every field of an
 * UploadDVIRReportRequest. Neither source writes localDVIRReportId or status, so those keep
 * whatever the device set before the call. The reviewer lookups scan additionalData by
 * typeReviewer code, and getDriverData falls back to the co-driver entry.
 */
package modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.ListAssetDVIRDefect;
import modelClasses.dvir.UploadDVIRReportRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import utils.Core;

/**
 * A DVIR report as stored on the device and exchanged with the DVIR server: header data, the defects per asset
 * (listAssetDVIRDefect) and one AdditionalDataReportService per reviewer (driver, mechanic, other).
 * status: 1 waiting for upload, 2 as on the server.
 */
public class ReportService implements Serializable {

    /**
     * The device-side id. Neither converter writes it, so it survives a refresh from the server.
     */
    private int localDVIRReportId;
    /**
     * The server id. ConvertJSONObjectToEntity stores 0 when the key is missing.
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
     * An Integer that starts at 0, but setReportProgress can make it null.
     * convertReportServiceToReportRequest turns a null back into 0, and ConvertJSONObjectToEntity
     * always stores a number.
     */
    private Integer reportProgress = 0;
    private int lastInspector;
    /**
     * Only setStatus changes it; both converters leave it as it was.
     */
    private int status;
    private int condition;
    private String remark;
    private String fileName;
    private String fileNameFull;
    private int appVersion;
    private int wifiOnly;
    /**
     * Null on a new instance. ConvertJSONObjectToEntity always replaces it with a new object,
     * while convertReportServiceToReportRequest takes the request's value, which may be null.
     */
    private ListAssetDVIRDefect listAssetDVIRDefect;
    /**
     * Starts empty rather than null. setAdditionalData can still store null, which getReviewerData
     * treats as having no reviewers.
     */
    private List<AdditionalDataReportService> additionalData = new ArrayList<>();

    public ReportService() {
    }

    /**
     * The entry of the driver (or co-driver) reviewer, or null.
     */
    public AdditionalDataReportService getDriverData() {
        // The DRIVER code is checked first, and the CO_DRIVER entry is used only when no driver
        // entry exists. A report holding both returns the driver's.
        AdditionalDataReportService data = getReviewerData(Core.DVIReviewer.DRIVER.getCode());
        return data != null ? data : getReviewerData(Core.DVIReviewer.CO_DRIVER.getCode());
    }

    public AdditionalDataReportService getMechanicData() {
        return getReviewerData(Core.DVIReviewer.MECHANIC.getCode());
    }

    public AdditionalDataReportService getOtherData() {
        return getReviewerData(Core.DVIReviewer.OTHER.getCode());
    }

    /**
     * Scans in order and returns the first entry with the given typeReviewer, so a later duplicate
     * is never returned. Null entries are skipped, and a null list gives null.
     */
    private AdditionalDataReportService getReviewerData(int typeReviewer) {
        if (additionalData == null)
            return null;
        for (AdditionalDataReportService data : additionalData) {
            if (data != null && data.getTypeReviewer() == typeReviewer)
                return data;
        }
        return null;
    }

    /**
     * Fills this report from one item of the old report list answer (keys as the field names).
     */
    public void ConvertJSONObjectToEntity(JSONObject json) {
        // optInt and optLong give 0 for a missing or unparsable key, so an absent hosDVIRReportId
        // reads as 0. localDVIRReportId and status are not read from the JSON.
        hosDVIRReportId = json.optInt("hosDVIRReportId");
        hosDriverId = json.optInt("hosDriverId");
        driverName = json.optString("driverName", "");
        driverLastName = json.optString("driverLastName", "");
        hosAssetId = json.optInt("hosAssetId");
        hosClientId = json.optInt("hosClientId");
        hosClientTimeZoneId = json.optInt("hosClientTimeZoneId");
        tractorNumber = json.optString("tractorNumber", "");
        trailerNumber = json.optString("trailerNumber", "");
        timestamp = json.optLong("timestamp");
        timeElapsed = json.optLong("timeElapsed");
        reportType = json.optInt("reportType");
        // A missing formTemplate falls back to the name of Core.DVIRFormTemplate.UNITED_STATES.
        // The other string keys fall back to the empty string.
        formTemplate = json.optString("formTemplate", Core.DVIRFormTemplate.UNITED_STATES.name());
        // optInt never yields null, so after this line reportProgress is a number even if it was
        // null before.
        reportProgress = json.optInt("reportProgress");
        lastInspector = json.optInt("lastInspector");
        condition = json.optInt("condition");
        remark = json.optString("remark", "");
        fileName = json.optString("fileName", "");
        fileNameFull = json.optString("fileNameFull", "");
        appVersion = json.optInt("appVersion");
        wifiOnly = json.optInt("wifiOnly");

        // A new list object replaces the old one on each call, so defects from an earlier fill
        // never mix with this JSON.
        listAssetDVIRDefect = new ListAssetDVIRDefect();
        JSONObject defects = json.optJSONObject("listAssetDVIRDefect");
        // A missing listAssetDVIRDefect object or assetList array leaves the new list empty
        // instead of throwing, because the loop condition tests assets for null.
        JSONArray assets = defects != null ? defects.optJSONArray("assetList") : null;
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject assetJson = assets.optJSONObject(i);
            // An element that is not a JSON object is skipped, so a stray value drops only that
            // one entry.
            if (assetJson == null)
                continue;
            AssetDVIRDefect asset = new AssetDVIRDefect();
            asset.setAssetType(assetJson.optInt("assetType"));
            asset.setHosAssetId(assetJson.optInt("hosAssetId"));
            asset.setAssetNumber(assetJson.optString("assetNumber", ""));
            // A missing defectiveItems array adds no items to this asset, but the asset itself is
            // still added.
            JSONArray items = assetJson.optJSONArray("defectiveItems");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject itemJson = items.optJSONObject(j);
                if (itemJson == null)
                    continue;
                DefectItem item = new DefectItem();
                item.setDefectId(itemJson.optInt("defectId"));
                item.setParentDefectId(itemJson.optInt("parentDefectId"));
                item.setRemark(itemJson.optString("remark", ""));
                // The three review selections are read as ints, so a missing one reads 0.
                item.setDriverReviewSelected(itemJson.optInt("driverReviewSelected"));
                item.setMechanicReviewSelected(itemJson.optInt("mechanicReviewSelected"));
                item.setOtherReviewSelected(itemJson.optInt("otherReviewSelected"));
                asset.getDefectiveItems().add(item);
            }
            listAssetDVIRDefect.getAssetList().add(asset);
        }

        // Reviewer entries are rebuilt from scratch. Afterwards getDriverData, getMechanicData and
        // getOtherData see only the reviewers in this JSON.
        additionalData = new ArrayList<>();
        JSONArray reviewers = json.optJSONArray("additionalData");
        for (int i = 0; reviewers != null && i < reviewers.length(); i++) {
            JSONObject reviewerJson = reviewers.optJSONObject(i);
            if (reviewerJson == null)
                continue;
            AdditionalDataReportService data = new AdditionalDataReportService();
            data.setTypeReviewer(reviewerJson.optInt("typeReviewer"));
            data.setHosDriverId(reviewerJson.optInt("hosDriverId"));
            data.setName(reviewerJson.optString("name", ""));
            data.setRemark(reviewerJson.optString("remark", ""));
            data.setTimestamp(reviewerJson.optLong("timestamp"));
            // The signature is kept exactly as the string in the JSON, with no decoding.
            data.setSignature(reviewerJson.optString("signature", ""));
            additionalData.add(data);
        }
    }

    /**
     * Fills this report from a report the DVIR server sent back (the upload form of a report).
     */
    public void convertReportServiceToReportRequest(UploadDVIRReportRequest request) {
        // Copies each field straight through, nulls included. localDVIRReportId and status are not
        // copied and keep their current values.
        setHosDVIRReportId(request.getHosDVIRReportId());
        setHosDriverId(request.getHosDriverId());
        setDriverName(request.getDriverName());
        setDriverLastName(request.getDriverLastName());
        setHosAssetId(request.getHosAssetId());
        setHosClientId(request.getHosClientId());
        setHosClientTimeZoneId(request.getHosClientTimeZoneId());
        setTractorNumber(request.getTractorNumber());
        setTrailerNumber(request.getTrailerNumber());
        setTimestamp(request.getTimestamp());
        setTimeElapsed(request.getTimeElapsed());
        setReportType(request.getReportType());
        setFormTemplate(request.getFormTemplate());
        setReportProgress(request.getReportProgress());
        setLastInspector(request.getLastInspector());
        setCondition(request.getCondition());
        setRemark(request.getRemark());
        setFileName(request.getFileName());
        setFileNameFull(request.getFileNameFull());
        setAppVersion(request.getAppVersion());
        setWifiOnly(request.getWifiOnly());
        // Assigned exactly as the request returns it, so it may be null afterwards. Only
        // additionalData and reportProgress get the null guards below.
        setListAssetDVIRDefect(request.getListAssetDVIRDefect());
        setAdditionalData(request.getAdditionalData());
        // Must run after setAdditionalData, so that a null from the request becomes an empty list
        // and getAdditionalData never returns null right after this call.
        if (additionalData == null)
            additionalData = new ArrayList<>();
        // The same guard for reportProgress: a null from the request becomes 0.
        if (reportProgress == null)
            reportProgress = 0;
    }

    public int getLocalDVIRReportId() {
        return localDVIRReportId;
    }

    public void setLocalDVIRReportId(int localDVIRReportId) {
        this.localDVIRReportId = localDVIRReportId;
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
     * Returns the boxed value. Unboxing it into an int throws NullPointerException if
     * setReportProgress was given null and no converter has run since.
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

    public int getStatus() {
        return status;
    }

    /**
     * Stores any int; nothing checks that it is 1 or 2.
     */
    public void setStatus(int status) {
        this.status = status;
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
     * Stores the value as given, with no null check.
     */
    public void setListAssetDVIRDefect(ListAssetDVIRDefect listAssetDVIRDefect) {
        this.listAssetDVIRDefect = listAssetDVIRDefect;
    }

    public List<AdditionalDataReportService> getAdditionalData() {
        return additionalData;
    }

    /**
     * Stores the list as given, with no null check, so getAdditionalData may later return null.
     * getReviewerData tolerates that, but code that adds to the list does not.
     */
    public void setAdditionalData(List<AdditionalDataReportService> additionalData) {
        this.additionalData = additionalData;
    }

}
