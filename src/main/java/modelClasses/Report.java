/*
 * Holds one vehicle inspection report in memory: its condition, remarks, signature image files,
 * per-reviewer data and the inspection data for the tractor and any trailers. getReportService
 * turns it into a ReportService for sending. It fills header fields from the shared singleton's
 * client, driver and vehicle, collects selected defect points per asset through
 * FillAssetAndDefectiveItem and AddDefectItem, and appends the three reviewer entries. Signature
 * state moves both ways: the reviewer-data setters write decoded signatures to image files, and
 * getReportService reads the driver file back into Base64 when the driver entry lacks one. Which
 * signature files count depends on the status id passed to getSignatureList and getSignatures.
 */
package modelClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import vs.hos.ui.activity.VsDVIRInspectionActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.DefectItemFillServer;
import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.ListAssetDVIRDefect;
import modelClasses.dvir.TrailerInspectionData;
import modelClasses.dvir.VehicleInspectionData;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class Report implements Serializable {

    /**
     * Starts as SATISFACTORY; getReportService sends it converted through
     * VehicleCondition.getValue.
     */
    private VehicleCondition condition = VehicleCondition.SATISFACTORY;
    private List<PictureFile> pictures = new ArrayList<PictureFile>();
    /**
     * Signature image files. The reviewer-data setters point these at files they write, and
     * getSignatureList and getSignatures filter them by report status.
     */
    private File driverSignature;
    private File mechanicSignature;
    private File carrierSignature;
    private String driverName = "";
    private String mechanicName = "";
    private String carrierName = "";
    private String remarks = "";
    private String odometer = "";
    private String sealNumber = "";
    private VehicleInspectionData vehicleInspectionData;
    /**
     * Copied into the ReportService, and into the driver entry while the status is below
     * CERTIFIED_BY_MECHANIC.
     */
    private long timestamp;
    private String filename;
    private String filenameLarge;
    private String location = "";
    private List<TrailerInspectionData> listTrailerInspectionData = new ArrayList<>();
    /**
     * Created on first access by the matching getter, which tags each with its reviewer type code;
     * all three are appended to every ReportService.
     */
    private AdditionalDataReportService driverData;
    private AdditionalDataReportService mechanicData;
    private AdditionalDataReportService otherData;
    private int hosDVIRReportId;

    public Report() {
        driverName = "";
        hosDVIRReportId = 0;
    }

    /**
     * Appends a selected point to defectItems so that each sub item follows a header for its
     * parent. A point whose parent id is 0 is appended with no lookup. A sub item whose parent id
     * is not yet in the list first gets a synthesized header with parent 0, an empty remark and no
     * review flags copied. Example: on an empty list, point 12 with parent 5 gives [5, 12]; a
     * later point 13 with parent 5 finds 5 at index 0 and appends only 13, giving [5, 12, 13]. An
     * exception ends the call silently and keeps what was already appended.
     */
    public static void AddDefectItem(List<DefectItem> defectItems, InspectionPoint item, Context mContext, InspectionData inspectionData) {

        try {
            //adding a new Item
            if (item.getHosParentDefectId() == 0) {

                DefectItem parentItem = new DefectItem();
                parentItem.setDefectId(item.getHosDefectId());
                parentItem.setParentDefectId(item.getHosParentDefectId());
                parentItem.setRemark(item.getRemark());
                parentItem.setDriverReviewSelected(item.getDriverReviewSelected());
                parentItem.setMechanicReviewSelected(item.getMechanicReviewSelected());
                parentItem.setOtherReviewSelected(item.getOtherReviewSelected());
                defectItems.add(parentItem);
            } else//adding a sub item
            {
                // Looks up the parent id across every entry, not just headers, so any earlier
                // entry carrying that id counts as the header.
                int index = Report.findHeaderDefectItem(defectItems, item.getHosParentDefectId());
                if (index == -1) {
                    DefectItem parentItem = new DefectItem();
                    parentItem.setDefectId(item.getHosParentDefectId());
                    parentItem.setParentDefectId(0);
                    parentItem.setRemark("");

                    DefectItem subItem = new DefectItem();
                    subItem.setDefectId(item.getHosDefectId());
                    subItem.setParentDefectId(item.getHosParentDefectId());
                    subItem.setRemark(item.getRemark());
                    subItem.setDriverReviewSelected(item.getDriverReviewSelected());
                    subItem.setMechanicReviewSelected(item.getMechanicReviewSelected());
                    subItem.setOtherReviewSelected(item.getOtherReviewSelected());

                    defectItems.add(parentItem);
                    defectItems.add(subItem);
                } else {
                    // Header already present: only the sub item is appended, keyed by its own id
                    // and its parent's id whatever the variable is called.
                    DefectItem parentItem = new DefectItem();
                    parentItem.setDefectId(item.getHosDefectId());
                    parentItem.setParentDefectId(item.getHosParentDefectId());
                    parentItem.setRemark(item.getRemark());
                    parentItem.setDriverReviewSelected(item.getDriverReviewSelected());
                    parentItem.setMechanicReviewSelected(item.getMechanicReviewSelected());
                    parentItem.setOtherReviewSelected(item.getOtherReviewSelected());
                    defectItems.add(parentItem);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Server-side counterpart that builds description text from string resources through mContext.
     * Unlike AddDefectItem it does not branch on a zero parent id: every point is treated as a sub
     * item, and a header is synthesized whenever its parent id is missing from the list. That
     * header carries the parent id as both its defect id and its parent id, and takes its
     * description from the parent resource id. A failed resource lookup or any other exception
     * ends the call silently.
     */
    public static void AddDefectItemFillServer(List<DefectItemFillServer> defectItems, InspectionPoint item, Context mContext, InspectionData inspectionData) {

        try {
            //adding a sub item
            int index = Report.findHeaderDefectItemServer(defectItems, item.getHosParentDefectId());
            // Any existing entry with the parent id counts as the header, including earlier sub
            // items that share that id.
            if (index != -1) {
                DefectItemFillServer subItem = new DefectItemFillServer();
                subItem.setDefectId(item.getHosDefectId());
                subItem.setParentDefectId(item.getHosParentDefectId());
                subItem.setDescription(mContext.getString(item.getResourceId()));
                subItem.setReportId(item.getReportId());
                subItem.setCategoryId(item.getCategoryId());
                defectItems.add(subItem);
            } else {
                DefectItemFillServer parentItem = new DefectItemFillServer();
                parentItem.setDefectId(item.getHosParentDefectId());
                parentItem.setParentDefectId(item.getHosParentDefectId());
                parentItem.setDescription(mContext.getString(item.getParentResourceId()));
                parentItem.setReportId(item.getReportId());
                parentItem.setCategoryId(item.getCategoryId());

                DefectItemFillServer subItem = new DefectItemFillServer();
                subItem.setDefectId(item.getHosDefectId());
                subItem.setParentDefectId(item.getHosParentDefectId());
                subItem.setDescription(mContext.getString(item.getResourceId()));
                subItem.setReportId(item.getReportId());
                subItem.setCategoryId(item.getCategoryId());

                defectItems.add(parentItem);
                defectItems.add(subItem);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Builds one AssetDVIRDefect per asset and stores the list on reportService: the tractor first
     * with type 0, then each trailer with type 1 in list order. Within each element, selected
     * minor points are added before selected major ones, which fixes the order AddDefectItem sees.
     * The tractor asset is added whenever it has at least one element, and each trailer is added
     * even if none of its points is selected. An exception stops collection, but the partly filled
     * list is still stored.
     */
    private void FillAssetAndDefectiveItem(ReportService reportService) {
        Context mContext = MyApplication.GetAppContext();
        ListAssetDVIRDefect listAssetDVIRDefic = new ListAssetDVIRDefect();
        MySingleton.getInstance().getHosAppClient();
        try {
            if (vehicleInspectionData != null && vehicleInspectionData.getElements() != null && vehicleInspectionData.getElements().size() > 0) {
                AssetDVIRDefect objVehicle = new AssetDVIRDefect();
                objVehicle.setAssetType(0);
                objVehicle.setHosAssetId(vehicleInspectionData.getAssetId());
                objVehicle.setAssetNumber(vehicleInspectionData.getAssetNumber());
                for (InspectionElement inspectionElement : vehicleInspectionData.getElements()) {
                    List<InspectionPoint> minorInspectionPoints = inspectionElement.getMinorDefects();
                    List<InspectionPoint> majorInspectionPoints = inspectionElement.getMajorDefects();
                    for (InspectionPoint item : minorInspectionPoints) {
                        if (item.isSelected()) {
                            AddDefectItem(objVehicle.getDefectiveItems(), item, mContext, vehicleInspectionData);
                        }
                    }
                    for (InspectionPoint item : majorInspectionPoints) {
                        if (item.isSelected()) {
                            AddDefectItem(objVehicle.getDefectiveItems(), item, mContext, vehicleInspectionData);
                        }
                    }

                }

                listAssetDVIRDefic.getAssetList().add(objVehicle);

            }
            if (listTrailerInspectionData != null && listTrailerInspectionData.size() > 0) {
                for (TrailerInspectionData trailerData : listTrailerInspectionData) {
                    AssetDVIRDefect objTrailer = new AssetDVIRDefect();
                    objTrailer.setAssetType(1);
                    objTrailer.setHosAssetId(trailerData.getAssetId());
                    objTrailer.setAssetNumber(trailerData.getAssetNumber());
                    for (InspectionElement inspectionElement : trailerData.getElements()) {
                        List<InspectionPoint> minorInspectionPoints = inspectionElement.getMinorDefects();
                        List<InspectionPoint> majorInspectionPoints = inspectionElement.getMajorDefects();
                        for (InspectionPoint item : minorInspectionPoints) {
                            if (item.isSelected()) {
                                AddDefectItem(objTrailer.getDefectiveItems(), item, mContext, trailerData);
                            }
                        }
                        for (InspectionPoint item : majorInspectionPoints) {
                            if (item.isSelected()) {
                                AddDefectItem(objTrailer.getDefectiveItems(), item, mContext, trailerData);
                            }
                        }
                    }

                    listAssetDVIRDefic.getAssetList().add(objTrailer);
                }
            }


        } catch (Exception ex) {

        }

        // Placed after the try block so reportService receives the list even after a caught
        // exception, empty if nothing was collected.
        reportService.setListAssetDVIRDefect(listAssetDVIRDefic);
    }

    /**
     * Linear scan that returns the index of the first entry whose defect id equals defectId, or -1
     * when none matches. A null list throws inside the try and also yields -1.
     */
    public static int findHeaderDefectItem(final List<DefectItem> list, int defectId) {
        try {
            int index = 0;
            for (DefectItem value : list) {
                if (value.getDefectId() == defectId) return index;
                index++;
            }
        } catch (Exception ex) {

        }
        return -1;
    }

    /**
     * Same search as findHeaderDefectItem, over server items.
     */
    public static int findHeaderDefectItemServer(final List<DefectItemFillServer> list, int defectId) {
        try {
            int index = 0;
            for (DefectItemFillServer value : list) {
                if (value.getDefectId() == defectId) return index;
                index++;
            }
        } catch (Exception ex) {

        }
        return -1;
    }

    /**
     * Returns an ordinal of Core.DVIR_ITEM_POINT_STATUS that sums up every selected point on the
     * tractor and trailers. The first selected point reviewed as UNKNOWN or REPAIR_NEED returns
     * REPAIR_NEED at once. Otherwise the result is REPAIR_MADE if any selected point was reviewed
     * that way, and REPAIR_NOT_NEED if none was. Unselected points never affect the result.
     * Example: a selected tractor minor point at REPAIR_MADE sets result, then a selected trailer
     * major point at UNKNOWN returns REPAIR_NEED. A caught exception returns the result reached so
     * far.
     */
    public int ExistDefectiveItem() {
        int result = Core.DVIR_ITEM_POINT_STATUS.REPAIR_NOT_NEED.ordinal();
        try {
            if (vehicleInspectionData != null && vehicleInspectionData.getElements() != null && vehicleInspectionData.getElements().size() > 0) {
                for (InspectionElement inspectionElement : vehicleInspectionData.getElements()) {
                    List<InspectionPoint> minorInspectionPoints = inspectionElement.getMinorDefects();
                    List<InspectionPoint> majorInspectionPoints = inspectionElement.getMajorDefects();

                    for (InspectionPoint item : minorInspectionPoints) {
                        // The review value depends on the static
                        // VsDVIRInspectionActivity.reportProgress, so the same report can give a
                        // different result at another stage of the inspection.
                        int reviewValue = item.getReviewSelected(VsDVIRInspectionActivity.reportProgress);
                        if (item.isSelected() && (reviewValue == Core.DVIR_ITEM_POINT_STATUS.UNKNOWN.ordinal() || reviewValue == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()))
                            return Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal();
                        if (item.isSelected() && reviewValue == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                            result = Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal();
                        }
                    }
                    for (InspectionPoint item : majorInspectionPoints) {
                        int reviewValue = item.getReviewSelected(VsDVIRInspectionActivity.reportProgress);
                        if (item.isSelected() && (reviewValue == Core.DVIR_ITEM_POINT_STATUS.UNKNOWN.ordinal() || reviewValue == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()))
                            return Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal();
                        if (item.isSelected() && reviewValue == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                            result = Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal();
                        }
                    }

                }
            }
            // Trailer element lists are iterated without the null and empty checks used for the
            // tractor; a null list throws and the catch returns the current result.
            if (listTrailerInspectionData != null && listTrailerInspectionData.size() > 0) {
                for (TrailerInspectionData trailerData : listTrailerInspectionData) {
                    for (InspectionElement inspectionElement : trailerData.getElements()) {
                        List<InspectionPoint> minorInspectionPoints = inspectionElement.getMinorDefects();
                        List<InspectionPoint> majorInspectionPoints = inspectionElement.getMajorDefects();
                        for (InspectionPoint item : minorInspectionPoints) {
                            int reviewValue = item.getReviewSelected(VsDVIRInspectionActivity.reportProgress);
                            if (item.isSelected() && (reviewValue == Core.DVIR_ITEM_POINT_STATUS.UNKNOWN.ordinal() || reviewValue == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()))
                                return Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal();
                            if (item.isSelected() && reviewValue == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                result = Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal();
                            }
                        }
                        for (InspectionPoint item : majorInspectionPoints) {
                            int reviewValue = item.getReviewSelected(VsDVIRInspectionActivity.reportProgress);
                            if (item.isSelected() && (reviewValue == Core.DVIR_ITEM_POINT_STATUS.UNKNOWN.ordinal() || reviewValue == Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal()))
                                return Core.DVIR_ITEM_POINT_STATUS.REPAIR_NEED.ordinal();
                            if (item.isSelected() && reviewValue == Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal()) {
                                result = Core.DVIR_ITEM_POINT_STATUS.REPAIR_MADE.ordinal();
                            }

                        }

                    }
                }
            }

        } catch (Exception ex) {

        }

        return result;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public File getCarrierSignature() {
        return carrierSignature;
    }

    public VehicleCondition getCondition() {
        return condition;
    }

    /**
     * Lazily creates the driver entry tagged DRIVER; if setDriverData stored null, a fresh entry
     * is created here on the next call.
     */
    public AdditionalDataReportService getDriverData() {
        if (driverData == null) {
            driverData = new AdditionalDataReportService();
            driverData.setTypeReviewer(Core.DVIReviewer.DRIVER.getCode());
        }
        return driverData;
    }

    public String getDriverName() {
        return driverName;
    }

    public File getDriverSignature() {
        return driverSignature;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilenameLarge() {
        return filenameLarge;
    }

    public int getHosDVIRReportId() {
        return hosDVIRReportId;
    }

    public List<TrailerInspectionData> getListTrailerInspectionData() {
        return listTrailerInspectionData;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Lazily creates the mechanic entry tagged MECHANIC, recreating it after a null was set.
     */
    public AdditionalDataReportService getMechanicData() {
        if (mechanicData == null) {
            mechanicData = new AdditionalDataReportService();
            mechanicData.setTypeReviewer(Core.DVIReviewer.MECHANIC.getCode());
        }
        return mechanicData;
    }

    public String getMechanicName() {
        return mechanicName;
    }

    public File getMechanicSignature() {
        return mechanicSignature;
    }

    public String getOdometer() {
        return odometer;
    }

    /**
     * Lazily creates the other-reviewer entry tagged OTHER, recreating it after a null was set.
     */
    public AdditionalDataReportService getOtherData() {
        if (otherData == null) {
            otherData = new AdditionalDataReportService();
            otherData.setTypeReviewer(Core.DVIReviewer.OTHER.getCode());
        }
        return otherData;
    }

    public List<PictureFile> getPictures() {
        return pictures;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Builds the outgoing ReportService. A missing singleton client, driver or vehicle falls back
     * to 0 or an empty string for each affected field, and a null filenameLarge is sent as empty.
     * The method changes this report's own driver entry, so repeated calls build on the same
     * object rather than on a copy.
     */
    public ReportService getReportService(int DVIRStatusId, String inspectorName) {
        ReportService reportService = new ReportService();
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
        reportService.setFileName(filename);
        reportService.setFileNameFull(filenameLarge == null ? "" : filenameLarge);
        reportService.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
        reportService.setCondition(VehicleCondition.getValue(condition));
        reportService.setTractorNumber(vehicle != null ? vehicle.getTractorNumber() : "");
        reportService.setTrailerNumber(vehicle != null ? vehicle.getTrailerNumber() : "");
        reportService.setRemark(remarks);
        reportService.setAppVersion(Utils.GetVersionCode());
        reportService.setTimestamp(timestamp);
        reportService.setWifiOnly(driver != null ? driver.getWiFi() : 0);
        reportService.setHosAssetId(vehicle != null ? vehicle.getHosAssetId() : 0);
        reportService.setHosClientId(hosClient != null ? hosClient.getHosClientId() : 0);
        reportService.setHosClientTimeZoneId(hosClient != null ? hosClient.getTimeZone() : 0);
        reportService.setDriverName(driver != null ? driver.getFirstName() : "");
        reportService.setDriverLastName(driver != null ? driver.getLastName() : "");
        reportService.setHosDVIRReportId(hosDVIRReportId);

        FillAssetAndDefectiveItem(reportService);

        // Driver data is refreshed only while the status is below CERTIFIED_BY_MECHANIC. At or
        // past that status, the driver entry is sent as it already stands. The driver name is
        // taken from inspectorName, not from the active driver.
        if (DVIRStatusId < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            this.getDriverData().setRemark(remarks);
            // The driver entry's remark and timestamp are overwritten with the report's own,
            // replacing whatever setDriverData restored.
            this.getDriverData().setTimestamp(timestamp);
            this.getDriverData().setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            this.getDriverData().setName(inspectorName);
            // An existing signature string is kept; the driver file is read only when the entry
            // has none, so a signature restored through setDriverData is not re-encoded.
            if (this.getDriverData().getSignature() == null || this.getDriverData().getSignature().length() == 0) {
                try {
                    if (driverSignature != null && driverSignature.length() > 0) {
                        try (FileInputStream fis = new FileInputStream(driverSignature)) {
                            // The file is decoded to a bitmap and recompressed as JPEG at quality
                            // 100 before Base64 encoding; a file that does not decode leaves the
                            // signature unset.
                            Bitmap bitmap = BitmapFactory.decodeStream(fis);
                            if (bitmap != null) {
                                byte[] bSignature = Utils.GeByteFromBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100);
                                this.getDriverData().setSignature(Base64.encodeToString(bSignature, Base64.DEFAULT));
                            }
                        }
                    }
                } catch (Exception ex) {
                    Utils.CreateLogFile("Report:getReportService:Read Driver Signature" + ex.getMessage());
                }
            }
        }

        // Entries are appended in driver, mechanic, other order; the lazy getters make sure none
        // of them is null.
        reportService.getAdditionalData().add(this.getDriverData());
        reportService.getAdditionalData().add(this.getMechanicData());
        reportService.getAdditionalData().add(this.getOtherData());
        return reportService;
    }

    public String getSealNumber() {
        return sealNumber;
    }

    /**
     * Selects the signature files that belong to a status: the driver's only below
     * CERTIFIED_BY_MECHANIC, the mechanic's only at exactly CERTIFIED_BY_MECHANIC, the carrier's
     * only at exactly CERTIFIED_BY_OTHER. Example: at CERTIFIED_BY_MECHANIC with all three files
     * set, the list holds only the mechanic file. A status that passes none of the tests gives an
     * empty list.
     */
    public List<File> getSignatureList(int DVIRStatusId) {
        List<File> signaturesFile = new ArrayList<>();
        if (driverSignature != null && DVIRStatusId < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            signaturesFile.add(driverSignature);
        }
        if (mechanicSignature != null && DVIRStatusId == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            signaturesFile.add(mechanicSignature);
        }
        if (carrierSignature != null && DVIRStatusId == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
            signaturesFile.add(carrierSignature);
        }
        return signaturesFile;
    }

    /**
     * Applies the same three tests as getSignatureList but returns 1 as soon as one passes, so the
     * result is 1 exactly when that list would be non-empty and 0 otherwise, never a count above
     * 1.
     */
    public int getSignatures(int DVIRStatusId) {
        int res = 0;
        if (driverSignature != null && DVIRStatusId < Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            res = 1;
        } else if (mechanicSignature != null && DVIRStatusId == Core.DVIRStatus.CERTIFIED_BY_MECHANIC.getCode()) {
            res = 1;
        } else if (carrierSignature != null && DVIRStatusId == Core.DVIRStatus.CERTIFIED_BY_OTHER.getCode()) {
            res = 1;
        }
        return res;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns null when the trailer list is null or index is at or past its size. A negative index
     * passes the size test and makes get throw.
     */
    public List<InspectionElement> getTrailerInspectionDataElements(int index) {

        if (listTrailerInspectionData != null && listTrailerInspectionData.size() > index) {
            return listTrailerInspectionData.get(index).getElements();
        }

        return null;
    }

    public VehicleInspectionData getVehicleInspectionData() {
        return vehicleInspectionData;
    }

    /**
     * No null guard, unlike the trailer variant: call only after the vehicle inspection data is
     * set, or this throws.
     */
    public List<InspectionElement> getVehicleInspectionDataElements() {
        return vehicleInspectionData.getElements();
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCarrierSignature(File file) {
        this.carrierSignature = file;
    }

    public void setCondition(VehicleCondition condition) {
        this.condition = condition;
    }

    /**
     * Stores the entry and, when it carries a non-empty signature that decodes, writes the bytes
     * to a file in the HOS album directory and points driverSignature at it. The file name is
     * SIGN_, then the entry name with spaces removed, then the timestamp as text: name "first
     * last" with timestamp 1700 gives SIGN_firstlast1700.jpg, and an existing file of that name is
     * overwritten. An entry without a signature leaves driverSignature unchanged. Any exception,
     * including one from a null name, is logged and the entry stays stored.
     */
    public void setDriverData(AdditionalDataReportService driverData) {
        try {
            this.driverData = driverData;
            if (driverData != null && driverData.getSignature() != null && driverData.getSignature().length() > 0) {
                byte[] signature = driverData.DecodeSignature();
                if (signature != null) {

                    String fileName = String.format("SIGN_%s%s.jpg", driverData.getName().replace(" ", ""), driverData.getTimestamp());

                    this.driverSignature = new File(Utils.getAlbumStorageDirHOS(), fileName);

                    FileOutputStream os = new FileOutputStream(driverSignature);
                    os.write(signature);
                    os.close();
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Report:setDriverData:" + ex.getMessage());
        }
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverSignature(File file) {
        this.driverSignature = file;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilenameLarge(String filenameLarge) {
        this.filenameLarge = filenameLarge;
    }

    public void setHosDVIRReportId(int hosDVIRReportId) {
        this.hosDVIRReportId = hosDVIRReportId;
    }

    public void setListTrailerInspectionData(List<TrailerInspectionData> listTrailerInspectionData) {
        this.listTrailerInspectionData = listTrailerInspectionData;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Same decoding and file naming as setDriverData, with the written file stored in
     * mechanicSignature.
     */
    public void setMechanicData(AdditionalDataReportService mechanicData) {
        try {
            this.mechanicData = mechanicData;
            if (mechanicData != null && mechanicData.getSignature() != null && mechanicData.getSignature().length() > 0) {
                byte[] signature = mechanicData.DecodeSignature();
                if (signature != null) {

                    String fileName = String.format("SIGN_%s%s.jpg", mechanicData.getName().replace(" ", ""), mechanicData.getTimestamp());

                    this.mechanicSignature = new File(Utils.getAlbumStorageDirHOS(), fileName);

                    FileOutputStream os = new FileOutputStream(mechanicSignature);
                    os.write(signature);
                    os.close();
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Report:setMechanicData:" + ex.getMessage());
        }
    }

    public void setMechanicName(String mechanicName) {
        this.mechanicName = mechanicName;
    }

    public void setMechanicSignature(File file) {
        this.mechanicSignature = file;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    /**
     * Same as setDriverData, but the file goes to carrierSignature, which makes it the file
     * getSignatureList returns at CERTIFIED_BY_OTHER.
     */
    public void setOtherData(AdditionalDataReportService otherData) {
        try {
            this.otherData = otherData;
            if (otherData != null && otherData.getSignature() != null && otherData.getSignature().length() > 0) {
                byte[] signature = otherData.DecodeSignature();
                if (signature != null) {

                    String fileName = String.format("SIGN_%s%s.jpg", otherData.getName().replace(" ", ""), otherData.getTimestamp());

                    this.carrierSignature = new File(Utils.getAlbumStorageDirHOS(), fileName);

                    FileOutputStream os = new FileOutputStream(carrierSignature);
                    os.write(signature);
                    os.close();
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Report:setOtherData:" + ex.getMessage());
        }
    }

    public void setPictures(List<PictureFile> pictures) {
        this.pictures = pictures;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSealNumber(String sealNumber) {
        this.sealNumber = sealNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVehicleInspectionData(VehicleInspectionData vehicleInspectionData) {
        this.vehicleInspectionData = vehicleInspectionData;
    }

    /**
     * Copies the selected state of item onto the point with the same id, stopping at the first
     * element whose updatePoint reports true. Tractor elements are searched first, and a match
     * there returns before any trailer is touched. Trailers are then searched in list order.
     */
    public void updateInspectionPoint(InspectionPoint item) {

        if (vehicleInspectionData != null) {

            for (InspectionElement element : vehicleInspectionData.getElements()) {
                if (element.updatePoint(item.getId(), item.isSelected()))
                    return;
            }
        }
        if (listTrailerInspectionData != null) {
            for (TrailerInspectionData trailerData : listTrailerInspectionData) {
                // found carries the inner break outward so the outer trailer loop stops too.
                boolean found = false;
                for (InspectionElement element : trailerData.getElements()) {
                    if (element.updatePoint(item.getId(), item.isSelected())) {
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }
        }

    }

}
