package utils;

import android.content.Context;

import java.io.File;

/**
 * Constants and code tables shared by the whole app. Where an enum value is stored or sent as a
 * number, the number is either its ordinal() (the order below must not change) or its getCode().
 */
public class Core {

    /**
     * Folder of the app's own files: logs, signatures, pictures, downloaded and created PDFs.
     * It is "HOS" under the app's external files folder (its internal files folder when there is
     * no external storage).
     */
    public static final String STORAGE_PATH_HOS = GetStoragePath();

    /**
     * Speed (km/h, as the ECM reports it) from which the vehicle counts as moving: 5 mph.
     */
    public static final int VELOCITY_IN_MOTION = 8;

    /**
     * Asset id of a vehicle profile that names no asset of the carrier; such a profile can not
     * be driven.
     */
    public static final Integer ASSET_ID_NOME = -1;

    private static String GetStoragePath() {
        Context context = MyApplication.GetAppContext();
        if (context == null) {
            return new File(System.getProperty("java.io.tmpdir"), "HOS").getPath();
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "HOS").getPath();
    }

    /**
     * Codes of the login answer (and of the app version check).
     */
    public enum LoginCodeType {
        LOGIN_SUCCESS(1),
        LOGIN_SUCCESS_OPTIONAL_UPDATE(2),
        LOGIN_ERROR_REQUIRED_UPDATE(3),
        FORCED_LOGOUT_UNAUTHORIZED(4);

        private final Integer code;

        LoginCodeType(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    /**
     * What a queued transfer does on the server; the ordinal is sent as Motive.
     */
    public enum TransferMotive {
        ADD_EVENT,
        ADD_DRIVER,
        ADD_DRIVER_ACUM,
        ADD_DRIVER_ACUM_DASHBOARD,
        ADD_ASSET,
        ADD_SHIPMENT,
        ADD_HOS_CLIENT,
        ADD_VIOLATION,
        DELETE_VIOLATIONS,
        ADD_VIN,
        LOGOUT,
        LOGOUT_DVIR
    }

    /**
     * ELD event record types; the ordinal (= getCode()) is the record type: 1 duty status,
     * 2 intermediate log, 3 personal use / yard move, 4 certification, 5 login / logout,
     * 6 engine power up / shut down, 7 malfunction / diagnostic.
     */
    public enum EventType {
        NONE,
        DUTY_STATUS,
        INTERMEDIATE_LOG,
        ALLOWED_CONDITIONS,
        CERTIFICATION,
        LOG_IN_OUT,
        ENGINE_POWER,
        MALFUNCTION_DIAGNOSTIC;

        public int getCode() {
            return ordinal();
        }
    }

    /**
     * Event types of the edits a carrier proposes to the driver (outside the ELD record types).
     */
    public enum EventTypeAction {
        ASSIGN_UNIDENTIFIED_DUTY_STATUS(8),
        CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(9),
        ASSIGN_DUTY_STATUS_TO_CO_DRIVER(10),
        ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL(11);

        private final int value;

        EventTypeAction(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }
    }

    /**
     * ELD record origin; the ordinal is the code: 1 automatic, 2 driver, 3 other user,
     * 4 unidentified driver profile.
     */
    public enum EventOrigin {
        NONE,
        AUTOMATICALLY_RECORDED,
        EDITED_ENTERED_BY_DRIVER,
        EDIT_REQUESTED_BY_OTHER_USER,
        ASSUMED_FROM_UNIDENTIFIED_DRIVER
    }

    /**
     * ELD record status; the ordinal is the code: 1 active, 2 inactive changed, 3 inactive change
     * requested, 4 inactive change rejected.
     */
    public enum EventStatus {
        NONE,
        ACTIVE,
        INACTIVE_CHANGED,
        INACTIVE_CHANGE_REQUESTED,
        INACTIVE_CHANGE_REJECTED
    }

    /**
     * Kind of a header row (events and shipments share the header table).
     */
    public enum HeaderType {
        EVENT,
        SHIPMENT
    }

    public enum ShipmentAction {
        INSERT,
        DELETE
    }

    public enum AssetType {
        ASSET_TRACTOR,
        ASSET_TRAILER
    }

    public enum DistanceProvider {
        ECM,
        GPS
    }

    public enum SystemAlertMotive {
        EXEMPTION_DRIVER
    }

    /**
     * Kinds of the scheduled local notices; the ordinal is stored.
     */
    public enum ScheduleType {
        VIOLATION,
        POSSIBLE_VIOLATION,
        UPGRADE_FIRMWARE,
        DTC_REPORT,
        UPDATE_APP_VERSION,
        POWER_DIAGNOSTIC,
        ENGINE_SYNC_DIAGNOSTIC,
        UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC,
        POWER_MALFUNCTION,
        ENGINE_SYNC_MALFUNCTION,
        DATA_RECORDING_MALFUNCTION,
        POSITIONING_MALFUNCTION
    }

    /**
     * ELD data diagnostic codes.
     */
    public enum DiagnosticCode {
        POWER("1", "Power data diagnostic"),
        ENGINE_SYNC("2", "Engine synchronization data diagnostic"),
        MISSING_DATA("3", "Missing required data elements data diagnostic"),
        DATA_TRANSFER("4", "Data transfer data diagnostic"),
        UNIDENTIFIED_DRIVING_RECORDS("5", "Unidentified driving records data diagnostic"),
        OTHER("6", "Other ELD identified diagnostic event");

        private final String code;
        private final String value;

        DiagnosticCode(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * ELD malfunction codes.
     */
    public enum MalfunctionCode {
        POWER("P", "Power compliance malfunction"),
        ENGINE_SYNC("E", "Engine synchronization compliance malfunction"),
        TIMING("T", "Timing compliance malfunction"),
        POSITIONING("L", "Positioning compliance malfunction"),
        DATA_RECORDING("R", "Data recording compliance malfunction"),
        DATA_TRANSFER("S", "Data transfer compliance malfunction"),
        OTHER("O", "Other ELD detected malfunction");

        private final String code;
        private final String value;

        MalfunctionCode(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Bluetooth ELD models, told apart by the device name.
     */
    public enum BTDeviceType {
        UNKNOWN,
        HARPBT_XIRGO_6300,
        PT,
        PT40,
        SYRUS,
        LMU,
        LMUSerial,
        LMU3640,
        LMU3640M,
        BLUE_LINK,
        ST20,
        VEOSPEHRE,
        ATBS,
        IOSIX,
        GNX,
        AK,
        TELTONIKA,
        GEOMETRIS,
        VT7,
        AX,
        AX11,
        LX,
        ELD4U,
        XIRGO_2500
    }

    /**
     * Progress of a DVIR report; a higher code means a later signature.
     */
    public enum DVIRStatus {
        IN_PROGRESS(0, "In progress"),
        CERTIFIED_BY_DRIVER(1, "Certified"),
        CERTIFIED_BY_CO_DRIVER(2, "Certified by co-driver"),
        CERTIFIED_BY_MECHANIC(3, "Certified by mechanic"),
        CERTIFIED_BY_OTHER(4, "Certified by other"),
        CERTIFIED_BY_ALL(5, "Certified by all");

        private final int code;
        private final String value;

        DVIRStatus(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Kind of inspection; code 0 (not set) is shown as a pre-trip inspection.
     */
    public enum DVIRDocumentType {
        PRE_TRIP(1, "Pre-Trip"),
        POST_TRIP(2, "Post-Trip"),
        AD_HOC(3, "Ad Hoc");

        private final int code;
        private final String value;

        DVIRDocumentType(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public static DVIRDocumentType getDVIRDocumentType(int code) {
            for (DVIRDocumentType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return PRE_TRIP;
        }
    }

    /**
     * Inspection form; the code is the position in the template list of the DVIR screen
     * (1 United States ... 8 crane), the name is stored on the report.
     */
    public enum DVIRFormTemplate {
        UNITED_STATES(1),
        CANADA_SCHEDULE_1(2),
        CANADA_SCHEDULE_2(3),
        CANADA_SCHEDULE_3(4),
        CANADA_QUEBEC_LIST_1(5),
        CANADA_QUEBEC_LIST_2(6),
        CANADA_QUEBEC_LIST_3(7),
        CRANE(8);

        private final int code;

        DVIRFormTemplate(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static DVIRFormTemplate getDDVIRFormTemplate(int code) {
            for (DVIRFormTemplate template : values()) {
                if (template.code == code) {
                    return template;
                }
            }
            return UNITED_STATES;
        }

        public static DVIRFormTemplate getDDVIRFormTemplateByName(String name) {
            for (DVIRFormTemplate template : values()) {
                if (template.name().equals(name)) {
                    return template;
                }
            }
            return UNITED_STATES;
        }
    }

    /**
     * Who signs a DVIR report; the code is the report's last inspector.
     */
    public enum DVIReviewer {
        DRIVER(1, "Driver"),
        CO_DRIVER(2, "Co-Driver"),
        MECHANIC(3, "Mechanic"),
        OTHER(4, "Other");

        private final int code;
        private final String value;

        DVIReviewer(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public static DVIReviewer getDVIReviewer(int code) {
            for (DVIReviewer reviewer : values()) {
                if (reviewer.code == code) {
                    return reviewer;
                }
            }
            return DRIVER;
        }
    }

    /**
     * Review of an inspection point; the ordinal is stored (0 = not reviewed).
     */
    public enum DVIR_ITEM_POINT_STATUS {
        UNKNOWN,
        REPAIR_NEED,
        REPAIR_MADE,
        REPAIR_NOT_NEED
    }

    public enum DVIRLanguage {
        en,
        es,
        fr
    }

    /**
     * Off-duty deferral choice of the Canadian rules (event code of the deferral record).
     */
    public enum EventCodeDeferral {
        NONE(0),
        DAY_1(1),
        DAY_2(2);

        private final int code;

        EventCodeDeferral(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Jurisdiction of a driver (Driver.jurisdictionCode).
     */
    public enum JurisdictionCode {
        USA(1),
        CANADA_SOUTH(2),
        CANADA_NORTH(3);

        private final int code;

        JurisdictionCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Jurisdictions as offered to the driver: the same codes as JurisdictionCode, with a name.
     */
    public enum JurisdictionCoordinates {
        USA(1, "USA"),
        CANADA_SOUTH(2, "Canada South of 60\u00b0N"),
        CANADA_NORTH(3, "Canada North of 60\u00b0N");

        private final int code;
        private final String value;

        JurisdictionCoordinates(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public static JurisdictionCoordinates getJurisdictionByCode(int code) {
            for (JurisdictionCoordinates jurisdiction : values()) {
                if (jurisdiction.code == code) {
                    return jurisdiction;
                }
            }
            return USA;
        }
    }

    /**
     * Violation codes of the Alberta break rules (EventManagerUtil.getShiftBreakViolationCode
     * for the kinds 10 and 30).
     */
    public enum ALBERTA_VIOLATION_CODE {
        MINUTES_BREAK_10(110),
        MINUTES_BREAK_30(130);

        private final int code;

        ALBERTA_VIOLATION_CODE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * States and provinces a plate can be registered in: the short name is stored on the asset,
     * the full name is shown.
     */
    public enum RegistrationState {
        AL("AL", "Alabama"),
        AK("AK", "Alaska"),
        AZ("AZ", "Arizona"),
        AR("AR", "Arkansas"),
        CA("CA", "California"),
        CO("CO", "Colorado"),
        CT("CT", "Connecticut"),
        DE("DE", "Delaware"),
        DC("DC", "District of Columbia"),
        FL("FL", "Florida"),
        GA("GA", "Georgia"),
        HI("HI", "Hawaii"),
        ID("ID", "Idaho"),
        IL("IL", "Illinois"),
        IN("IN", "Indiana"),
        IA("IA", "Iowa"),
        KS("KS", "Kansas"),
        KY("KY", "Kentucky"),
        LA("LA", "Louisiana"),
        ME("ME", "Maine"),
        MD("MD", "Maryland"),
        MA("MA", "Massachusetts"),
        MI("MI", "Michigan"),
        MN("MN", "Minnesota"),
        MS("MS", "Mississippi"),
        MO("MO", "Missouri"),
        MT("MT", "Montana"),
        NE("NE", "Nebraska"),
        NV("NV", "Nevada"),
        NH("NH", "New Hampshire"),
        NJ("NJ", "New Jersey"),
        NM("NM", "New Mexico"),
        NY("NY", "New York"),
        NC("NC", "North Carolina"),
        ND("ND", "North Dakota"),
        OH("OH", "Ohio"),
        OK("OK", "Oklahoma"),
        OR("OR", "Oregon"),
        PA("PA", "Pennsylvania"),
        RI("RI", "Rhode Island"),
        SC("SC", "South Carolina"),
        SD("SD", "South Dakota"),
        TN("TN", "Tennessee"),
        TX("TX", "Texas"),
        UT("UT", "Utah"),
        VT("VT", "Vermont"),
        VA("VA", "Virginia"),
        WA("WA", "Washington"),
        WV("WV", "West Virginia"),
        WI("WI", "Wisconsin"),
        WY("WY", "Wyoming"),
        AB("AB", "Alberta"),
        BC("BC", "British Columbia"),
        MB("MB", "Manitoba"),
        NB("NB", "New Brunswick"),
        NL("NL", "Newfoundland and Labrador"),
        NS("NS", "Nova Scotia"),
        NT("NT", "Northwest Territories"),
        NU("NU", "Nunavut"),
        ON("ON", "Ontario"),
        PE("PE", "Prince Edward Island"),
        QC("QC", "Quebec"),
        SK("SK", "Saskatchewan"),
        YT("YT", "Yukon");

        private final String smallName;
        private final String fullName;

        RegistrationState(String smallName, String fullName) {
            this.smallName = smallName;
            this.fullName = fullName;
        }

        public String getSmallName() {
            return smallName;
        }

        public String getFullName() {
            return fullName;
        }
    }
}
