package bussinessLogic;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import apollo.hos.R;
import bussinessLogic.rulesets.EventManagerUtil;
import dataAccess.DBHelper;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.EventAdditionalData;
import modelClasses.EventInformation;
import modelClasses.GPSLocation;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * The ELD event records of the drivers (header rows of type EVENT).
 * <p>
 * A duty status is an active event of type DUTY_STATUS (code 1 OFF, 2 SB, 3 D, 4 ON; an ON with
 * clientData1 1 is waiting time "ON-WT", with clientData1 2 passenger seat "PS") or
 * ALLOWED_CONDITIONS (code 1 PU, 2 YM). A malfunction / diagnostic record (MALFUNCTION_DIAGNOSTIC)
 * has code 1 malfunction logged, 2 malfunction cleared, 3 diagnostic logged, 4 diagnostic cleared,
 * and keeps the Core.MalfunctionCode / Core.DiagnosticCode code in newDriverStatus. The Canadian
 * records use the types below: cycle (code = cycle 1 or 2), operating zone (code = jurisdiction)
 * and off-duty deferral (code = Core.EventCodeDeferral); a fuel purchase record keeps the gallons
 * in additionalData. Timestamps are epoch seconds.
 */
public class EventBL {

    private static final int EVENT_TYPE_CYCLE = 20;
    private static final int EVENT_TYPE_JURISDICTION = 21;
    private static final int EVENT_TYPE_DEFERRAL = 22;
    private static final int EVENT_TYPE_FUEL = 23;

    private static final Gson gson = new Gson();

    // Active duty status events: "type = ? AND eventStatus = ? AND (...)" with dutyArgs().
    private static final String DUTY_WHERE = "type = ? AND eventStatus = ? AND (eventType = ? OR (eventType = ? AND eventCode > 0))";

    //region storage

    /**
     * Stores the event and returns its local id (also set on the event).
     */
    public static int AddEvent(Event event) {
        int id = (int) DBHelper.getInstance().insert(DBHelper.TABLE_HEADER, values(event));
        if (id > 0) {
            event.setHosHeaderId(id);
            UpdateEvent(event);
        }
        return id;
    }

    public static void UpdateEvent(Event event) {
        DBHelper.getInstance().update(DBHelper.TABLE_HEADER, values(event), "hosHeaderId = ?", String.valueOf(event.getHosHeaderId()));
    }

    /**
     * Deletes every event (shipments stay).
     */
    public static void DeleteAllEvents() {
        DBHelper.getInstance().delete(DBHelper.TABLE_HEADER, "type = ?", String.valueOf(Core.HeaderType.EVENT.ordinal()));
    }

    /**
     * Queues the event for upload. motive is a Core.TransferMotive ordinal.
     */
    public static void AddEventToTransfer(Event event, int motive, EventInformation eventInformation) {
        TransferBL.AddObjectToTransfer(event, event.getHosDriverId(), motive);
    }

    /**
     * Marks the event as replaced (inactive - changed), stores and queues it.
     */
    public static void disableEvent(Event event) {
        event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
        UpdateEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    /**
     * Removes a duty status from the log (it becomes inactive and is queued). Automatically
     * recorded driving can not be removed: false.
     */
    public static boolean RemoveEvent(Event event) {
        if (isEventDrivingAutomatic(event)) {
            return false;
        }
        disableEvent(event);
        return true;
    }

    /**
     * Stores and queues an event the driver added to the log; the next duty status gets the new
     * status as its previous one.
     */
    public static void ConfirmAddEvent(Event newEvent) {
        AddEvent(newEvent);
        AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        Event next = GetAfter(newEvent.getHosDriverId(), newEvent.getTimestamp());
        if (next != null) {
            next.setOldDriverStatus(newEvent.getNewDriverStatus());
            UpdateEvent(next);
            AddEventToTransfer(next, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
    }

    /**
     * Stores and queues the edited copy of an event (the original was disabled). When the status
     * changed, the following duty status gets it as its previous status.
     */
    public static void confirmUpdateEvent(Event newEvent, Event original, Event next, Event before, boolean isStatusUpdated, boolean isLocationUpdated) {
        AddEvent(newEvent);
        AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        if (isStatusUpdated && next != null) {
            next.setOldDriverStatus(newEvent.getNewDriverStatus());
            UpdateEvent(next);
            AddEventToTransfer(next, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
    }

    /**
     * The old edit screen's name for confirmUpdateEvent.
     */
    public static void confirmAddEvent(Event newEvent, Event original, Event next, Event before, boolean isStatusUpdated, boolean isLocationUpdated) {
        confirmUpdateEvent(newEvent, original, next, before, isStatusUpdated, isLocationUpdated);
    }

    /**
     * Moves a duty status of the active driver to the co-driver: the original becomes inactive,
     * a copy for the co-driver (with the annotation as remark) is stored; both are queued.
     */
    public static void AssignEventToCoDriver(int eventIndex, Event event, Driver activeDriver, Driver driverTo, String annotation) {
        Event copy = (Event) event.clone();
        disableEvent(event);

        copy.setHosHeaderId(0);
        copy.setHosEventId(0);
        copy.setHosEventReferenceId(event.getHosEventId());
        copy.setHosDriverId(driverTo.getHosDriverId());
        copy.setHosCoDriverId(activeDriver.getHosDriverId());
        copy.setHosClientId(driverTo.getHosClientId());
        copy.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        copy.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        copy.setRemark(annotation);
        copy.setEventSequenceId(GetEventSequenceId(copy.getMobileId()));
        copy.setDataCheckValue(Utils.CalculateDataCheckValue(copy, driverTo));
        AddEvent(copy);
        AddEventToTransfer(copy, Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    /**
     * Stores the events downloaded at login: one already stored (same server id) is replaced,
     * any other is added.
     */
    public static void adjustEventsForLogin(List<Event> events, Driver driver) {
        for (Event event : events) {
            event.setType(Core.HeaderType.EVENT.ordinal());
            Event stored = null;
            if (event.getHosEventId() > 0) {
                stored = first("type = ? AND hosEventId = ?", args(Core.HeaderType.EVENT.ordinal(), event.getHosEventId()), null);
            }
            if (stored != null) {
                event.setHosHeaderId(stored.getHosHeaderId());
                UpdateEvent(event);
            } else {
                AddEvent(event);
            }
        }
    }

    //endregion

    //region building events

    /**
     * The event for an added (original null) or edited duty status: the original's copy or a
     * new event of the active driver after `before`, at timestamp, with the status, location and
     * remark typed by the driver. Nothing is stored.
     */
    public static Event buildNewEvent(Event original, Event before, long timestamp, String status, boolean isLocationUpdated,
                                      boolean isDateUpdated, String location, String remark) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        Event event;
        if (original != null) {
            event = (Event) original.clone();
            event.setHosEventReferenceId(original.getHosEventId());
        } else {
            event = new Event();
            event.setMobileId(MySingleton.getInstance().getMobileId());
            event.setHosDriverId(driver.getHosDriverId());
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            event.setHosClientId(driver.getHosClientId());
            event.setHosRuleSetId(driver.getRuleSet());
            event.setJurisdictionCode(driver.getJurisdictionCode());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setCity("");
            event.setState("");
            event.setLatitude("");
            event.setLongitude("");
            event.setAdditionalData("");
            if (before != null) {
                SetVehicleProfileInfo(event, before);
                event.setVehicleMiles(before.getVehicleMiles());
                event.setElapsedEngineHours(before.getElapsedEngineHours());
            } else {
                SetVehicleProfileInfo(event, true);
            }
        }
        event.setHosHeaderId(0);
        event.setHosEventId(0);
        event.setTimestamp(timestamp);
        event.setVerifiedTime(0);
        setStatus(event, status);
        event.setOldDriverStatus(before != null ? before.getNewDriverStatus() : "");
        event.setClientData0(before != null ? before.getClientData1() : 0);
        if (original == null || isLocationUpdated) {
            event.setLocation(location);
            event.setDriverLocationDesc(location);
        }
        event.setRemark(remark);
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        event.setEventSequenceId(GetEventSequenceId(event.getMobileId()));
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        return event;
    }

    /**
     * A cycle change record (code 1 or 2) of the active driver. Nothing is stored.
     */
    public static Event buildCycleEvent(int cycle, int origin, String remark, long timestamp, int ruleSetId, String location) {
        return buildRecord(EVENT_TYPE_CYCLE, cycle, origin, remark, timestamp, ruleSetId, location);
    }

    /**
     * An operating zone (jurisdiction) change record of the active driver. Nothing is stored.
     */
    public static Event buildJurisdictionEvent(int jurisdiction, int origin, String remark, long timestamp, int ruleSetId, String location) {
        Event event = buildRecord(EVENT_TYPE_JURISDICTION, jurisdiction, origin, remark, timestamp, ruleSetId, location);
        event.setJurisdictionCode(jurisdiction);
        return event;
    }

    /**
     * Stores and queues an off-duty deferral record (code: Core.EventCodeDeferral) of the active
     * driver with the deferred minutes.
     */
    public static Event createDeferralEvent(int deferralCode, int origin, String remark, long timestamp, int deferredMinutes) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Event event = buildRecord(EVENT_TYPE_DEFERRAL, deferralCode, origin, remark, timestamp, driver.getRuleSet(), "");
        event.setOffDutyTimeDeferred(deferredMinutes);
        AddEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        return event;
    }

    /**
     * Stores and queues a fuel purchase (IFTA) made during the duty: a fuel record with the duty's
     * driver, tractor, place and odometer, now, and the gallons ({"gallons": n}) as its additional
     * data.
     */
    public static void createIftaFuel(Event lastDuty, double gallons) {
        Event event = (Event) lastDuty.clone();
        event.setHosHeaderId(0);
        event.setHosEventId(0);
        event.setHosEventReferenceId(0);
        event.setTimestamp(System.currentTimeMillis() / 1000);
        event.setVerifiedTime(0);
        event.setEventType(EVENT_TYPE_FUEL);
        event.setEventCode(0);
        event.setOldDriverStatus("");
        event.setNewDriverStatus("");
        event.setClientData0(0);
        event.setClientData1(0);
        event.setRemark("");
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        Map<String, Double> fuel = new HashMap<>();
        fuel.put("gallons", gallons);
        event.setAdditionalData(gson.toJson(fuel));
        event.setEventSequenceId(GetEventSequenceId(event.getMobileId()));
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, MySingleton.getInstance().getDriverByHosDriverId(event.getHosDriverId())));
        AddEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    /**
     * Copies the tractor and trailers of the vehicle profile to the event; withOffsets also
     * copies the profile's odometer offset and visual odometer.
     */
    public static void SetVehicleProfileInfo(Event event, boolean withOffsets) {
        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
        if (profile == null) {
            return;
        }
        event.setTractorNumber(profile.getTractorNumber());
        event.setTractorVin(profile.getTractorVin());
        event.setTrailerNumber(profile.getTrailerNumber());
        event.setTrailer2Number(profile.getTrailerNumber2());
        if (withOffsets) {
            event.setOffsetVehicleMiles(profile.getOffsetVehicleMile());
            event.setVisualVehicleMiles(profile.getVisualVehicleMile());
        }
    }

    /**
     * Copies the tractor and trailers of the vehicle profile to the shipment.
     */
    public static void SetVehicleProfileInfo(Shipment shipment, boolean withOffsets) {
        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
        if (profile == null) {
            return;
        }
        shipment.setTractorNumber(profile.getTractorNumber());
        shipment.setTractorVin(profile.getTractorVin());
        shipment.setTrailerNumber(profile.getTrailerNumber());
        shipment.setTrailer2Number(profile.getTrailerNumber2());
    }

    /**
     * Copies the tractor and trailers of another event.
     */
    public static void SetVehicleProfileInfo(Event event, Event from) {
        event.setTractorNumber(from.getTractorNumber());
        event.setTractorVin(from.getTractorVin());
        event.setTrailerNumber(from.getTrailerNumber());
        event.setTrailer2Number(from.getTrailer2Number());
    }

    /**
     * Sets the place of the event from the GPS fix (empty when there is none) and the place the
     * driver typed (driverLocationDesc).
     */
    public static void SetLocationInfo(Event event, String mobileId, GPSLocation gpsLocation, String driverLocationDesc) {
        SetLocationInfoAutomatic(event, mobileId, gpsLocation);
        event.setDriverLocationDesc(driverLocationDesc);
    }

    /**
     * Sets the place of the event from the GPS fix: city, state, coordinates and the location
     * description; all empty when there is no fix.
     */
    public static void SetLocationInfoAutomatic(Event event, String mobileId, GPSLocation gpsLocation) {
        boolean fix = gpsLocation.getDatetime() > 0;
        event.setCity(fix ? known(gpsLocation.getCity()) : "");
        event.setState(fix ? known(gpsLocation.getState()) : "");
        event.setLatitude(fix ? String.valueOf(gpsLocation.getLatitude()) : "");
        event.setLongitude(fix ? String.valueOf(gpsLocation.getLongitude()) : "");
        event.setLocation(fix ? known(gpsLocation.getGeoLocationDescription()) : "");
        if (event.getDriverLocationDesc() == null) {
            event.setDriverLocationDesc("");
        }
    }

    /**
     * The JSON of the driver's totals (EventAdditionalData) kept with a new duty status.
     */
    public static String GetAdditionalData(Driver driver, DriverAcum driverAcum, Event newDuty, Event lastDuty) {
        EventAdditionalData data = new EventAdditionalData();
        if (driverAcum != null) {
            data.setOnShiftAcum(driverAcum.getOnShiftAcum());
            data.setDrvShiftAcum(driverAcum.getDrvShiftAcum());
            data.setOnCycleAcum(driverAcum.getOnCycleAcum());
            data.setOffDailyAcum(driverAcum.getOffDailyAcum());
            data.setShiftStartTimestamp(driverAcum.getShiftStartTimestamp());
            data.setCycleStartTimestamp(driverAcum.getCycleStartTimestamp());
            data.setLastBreakTimestamp(driverAcum.getLastBreakTimestamp());
        }
        return gson.toJson(data);
    }

    //endregion

    //region duty status

    /**
     * "OFF", "SB", "D", "ON", "ON-WT", "PS", "PU" or "YM" for a duty status (an intermediate log
     * gives the driving status it belongs to: D, or PU for personal use); for any other record its
     * newDriverStatus; "" for null.
     */
    public static String GetNewDutyStatus(Event event) {
        if (event == null) {
            return "";
        }
        int type = event.getEventType();
        int code = event.getEventCode();
        if (type == Core.EventType.DUTY_STATUS.ordinal()) {
            switch (code) {
                case 1:
                    return "OFF";
                case 2:
                    return "SB";
                case 3:
                    return "D";
                case 4:
                    if (event.getClientData1() == 2) {
                        return "PS";
                    }
                    return event.getClientData1() == 1 ? "ON-WT" : "ON";
            }
        } else if (type == Core.EventType.ALLOWED_CONDITIONS.ordinal()) {
            if (code == 1) {
                return "PU";
            }
            if (code == 2) {
                return "YM";
            }
        } else if (type == Core.EventType.INTERMEDIATE_LOG.ordinal()) {
            return code == 2 ? "PU" : "D";
        }
        return event.getNewDriverStatus() == null ? "" : event.getNewDriverStatus();
    }

    /**
     * True for the statuses that are off-duty time: OFF, SB and PU.
     */
    public static boolean newStatusIsOffTime(Event event) {
        String status = GetNewDutyStatus(event);
        return "OFF".equals(status) || "SB".equals(status) || "PU".equals(status);
    }

    /**
     * True for driving the ELD recorded by itself.
     */
    public static boolean isEventDrivingAutomatic(Event event) {
        return event != null && "D".equals(GetNewDutyStatus(event))
                && event.getEventOrigin() == Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
    }

    /**
     * Whether the time after `before` may be changed: not when `before` is automatically recorded
     * driving.
     */
    public static boolean canRemoveEvent(Event before, Event event, Event next) {
        return !isEventDrivingAutomatic(before);
    }

    /**
     * True when both name the same tractor: same number, and same VIN (dashes and case ignored)
     * when both have one.
     */
    public static boolean isSameVehicleProfileCMV(String tractorNumber1, String tractorVin1, String tractorNumber2, String tractorVin2) {
        String number1 = tractorNumber1 == null ? "" : tractorNumber1.trim();
        String number2 = tractorNumber2 == null ? "" : tractorNumber2.trim();
        String vin1 = tractorVin1 == null ? "" : tractorVin1.replace("-", "").trim();
        String vin2 = tractorVin2 == null ? "" : tractorVin2.replace("-", "").trim();
        if (!number1.equalsIgnoreCase(number2)) {
            return false;
        }
        return vin1.length() == 0 || vin2.length() == 0 || vin1.equalsIgnoreCase(vin2);
    }

    /**
     * The driver's last duty status before timestamp, or null.
     */
    public static Event GetBefore(int hosDriverId, long timestamp) {
        return first(DUTY_WHERE + " AND hosDriverId = ? AND timestamp < ?", dutyArgs(hosDriverId, timestamp), "timestamp DESC, hosHeaderId DESC");
    }

    /**
     * The driver's first duty status after timestamp, or null.
     */
    public static Event GetAfter(int hosDriverId, long timestamp) {
        return first(DUTY_WHERE + " AND hosDriverId = ? AND timestamp > ?", dutyArgs(hosDriverId, timestamp), "timestamp ASC, hosHeaderId ASC");
    }

    /**
     * The driver's first active record of any kind (duty status, intermediate log, ...) after
     * timestamp, or null.
     */
    public static Event GetAfterWithOutStatus(int hosDriverId, long timestamp) {
        return first("type = ? AND eventStatus = ? AND hosDriverId = ? AND timestamp > ?",
                args(Core.HeaderType.EVENT.ordinal(), Core.EventStatus.ACTIVE.ordinal(), hosDriverId, timestamp),
                "timestamp ASC, hosHeaderId ASC");
    }

    /**
     * The driver's duty statuses from `from` (included) to `to` (included; 0: no end), by time.
     */
    public static List<Event> GetEventsByTimestamps(int hosDriverId, long from, long to) {
        if (to == 0) {
            return query(DUTY_WHERE + " AND hosDriverId = ? AND timestamp >= ?", dutyArgs(hosDriverId, from), "timestamp ASC, hosHeaderId ASC", null);
        }
        return query(DUTY_WHERE + " AND hosDriverId = ? AND timestamp >= ? AND timestamp <= ?", dutyArgs(hosDriverId, from, to),
                "timestamp ASC, hosHeaderId ASC", null);
    }

    /**
     * The driver's last passenger seat (PS) status in [from, to], or null.
     */
    public static Event GetEventPS(int hosDriverId, long from, long to) {
        List<Event> events = GetEventsByTimestamps(hosDriverId, from, to);
        for (int i = events.size() - 1; i >= 0; i--) {
            if ("PS".equals(GetNewDutyStatus(events.get(i)))) {
                return events.get(i);
            }
        }
        return null;
    }

    /**
     * The first status of the driver's last run of driving since the shift start (before the
     * current event), or null when there was no driving.
     */
    public static Event FindEventDriving(Driver driver, long shiftStartTimestamp, Event currentEvent) {
        List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), shiftStartTimestamp, currentEvent.getTimestamp());
        Event result = null;
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            if (event.getTimestamp() >= currentEvent.getTimestamp()) {
                continue;
            }
            if ("D".equals(GetNewDutyStatus(event))) {
                result = event;
            } else if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Hours of off-duty time (OFF, SB, PU) in the shift events up to the current event.
     */
    public static double GetOffTimeFromStartShift(Driver driver, DriverAcum driverAcum, Event currentEvent, List<Event> eventsShift) {
        double hours = 0;
        for (int i = 0; i < eventsShift.size(); i++) {
            Event event = eventsShift.get(i);
            long end = i + 1 < eventsShift.size() ? eventsShift.get(i + 1).getTimestamp() : currentEvent.getTimestamp();
            if (newStatusIsOffTime(event) && end > event.getTimestamp()) {
                hours += (end - event.getTimestamp()) / 3600d;
            }
        }
        return hours;
    }

    /**
     * The driver's last status (active duty status); with withDefault and none stored, an OFF
     * status at timestamp 0, else null.
     */
    public static Event GetLastActiveDutyStatus(Driver driver, boolean withDefault) {
        Event event = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
        if (event == null && withDefault) {
            event = new Event();
            event.setHosDriverId(driver.getHosDriverId());
            event.setHosClientId(driver.getHosClientId());
            event.setHosRuleSetId(driver.getRuleSet());
            event.setJurisdictionCode(driver.getJurisdictionCode());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setTimestamp(0);
            event.setEventType(Core.EventType.DUTY_STATUS.ordinal());
            event.setEventCode(1);
            event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("OFF");
            event.setRemark("");
            event.setCity("");
            event.setState("");
            event.setLatitude("");
            event.setLongitude("");
            event.setLocation("");
            event.setDriverLocationDesc("");
            event.setTractorNumber("");
            event.setTractorVin("");
        }
        return event;
    }

    /**
     * The driver's last active duty status, or null.
     */
    public static Event GetLastActiveDutyStatusChangeWithDriver(int hosDriverId) {
        return first(DUTY_WHERE + " AND hosDriverId = ?", dutyArgs(hosDriverId), "timestamp DESC, hosHeaderId DESC");
    }

    /**
     * The driver's status now: the last active duty status, or null.
     */
    public static Event GetLastActiveDutyStatusWithDriver(int hosDriverId) {
        return first(DUTY_WHERE + " AND hosDriverId = ? AND timestamp <= ?", dutyArgs(hosDriverId, System.currentTimeMillis() / 1000),
                "timestamp DESC, hosHeaderId DESC");
    }

    /**
     * The last active duty status of the unidentified driver (id 0) on this tractor, or null.
     */
    public static Event GetLastActiveDutyStatusChangeUnidentified(String tractorNumber, String tractorVin) {
        for (Event event : query(DUTY_WHERE + " AND hosDriverId = 0", dutyArgs(), "timestamp DESC, hosHeaderId DESC", null)) {
            if (isSameVehicleProfileCMV(tractorNumber, tractorVin, event.getTractorNumber(), event.getTractorVin())) {
                return event;
            }
        }
        return null;
    }

    /**
     * The active records of the unidentified driver (id 0), duty statuses and intermediate logs,
     * by time.
     */
    public static List<Event> GetUnidentifiedEvents(int hosDriverId) {
        return query("type = ? AND eventStatus = ? AND hosDriverId = 0 AND (eventType = ? OR eventType = ?)",
                args(Core.HeaderType.EVENT.ordinal(), Core.EventStatus.ACTIVE.ordinal(), Core.EventType.DUTY_STATUS.ordinal(),
                        Core.EventType.INTERMEDIATE_LOG.ordinal()),
                "timestamp ASC, hosHeaderId ASC", null);
    }

    /**
     * The edits the carrier proposes to the driver (inactive - change requested, edit requested
     * by another user), by time.
     */
    public static ArrayList<Event> GetCarrierEditEvents(int hosDriverId) {
        return query("type = ? AND hosDriverId = ? AND eventStatus = ? AND eventOrigin = ?",
                args(Core.HeaderType.EVENT.ordinal(), hosDriverId, Core.EventStatus.INACTIVE_CHANGE_REQUESTED.ordinal(),
                        Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_USER.ordinal()),
                "timestamp ASC, hosHeaderId ASC", null);
    }

    /**
     * The driver's duty statuses in [from, to] not yet certified (verifiedTime 0).
     */
    public static List<Event> GetEventsForCertifiying(int hosDriverId, long from, long to) {
        return query(DUTY_WHERE + " AND hosDriverId = ? AND timestamp >= ? AND timestamp <= ? AND verifiedTime = 0",
                dutyArgs(hosDriverId, from, to), "timestamp ASC, hosHeaderId ASC", null);
    }

    /**
     * The number of the last certification of the day that starts at from (certifications carry
     * the day start as verifiedTime); 0 when the day was never certified.
     */
    public static int GetLastNCertification(int hosDriverId, long from, long to) {
        return (int) DBHelper.getInstance().queryLong("SELECT MAX(eventCode) FROM " + DBHelper.TABLE_HEADER
                        + " WHERE type = ? AND hosDriverId = ? AND eventType = ? AND verifiedTime >= ? AND verifiedTime < ?",
                args(Core.HeaderType.EVENT.ordinal(), hosDriverId, Core.EventType.CERTIFICATION.ordinal(), from, to), 0);
    }

    /**
     * Starts (epoch seconds, driver's time zone) of the days of the last 8 (Canada: 15) days that
     * have duty statuses still to certify, oldest first.
     */
    public static List<Long> getDatesForCertifying(DriverAcum driverAcum, Driver driver) {
        List<Long> result = new ArrayList<>();
        for (Long dayStart : getLogDays(driver)) {
            if (GetEventsForCertifiying(driver.getHosDriverId(), dayStart, dayStart + 86399).size() > 0) {
                result.add(0, dayStart);
            }
        }
        return result;
    }

    /**
     * Starts (epoch seconds, driver's time zone) of the days shown in the logbook recap: today
     * and the 7 days before (Canada: the 14 days before), oldest first (the recap's date picker
     * and the day screen's previous / next arrows read them in that order).
     */
    public static List<Long> getDatesForLogbookRecap(Driver driver) {
        List<Long> result = new ArrayList<>();
        for (Long dayStart : getLogDays(driver)) {
            result.add(0, dayStart);
        }
        return result;
    }

    private static List<Long> getLogDays(Driver driver) {
        int days = Utils.isCanada(driver.getRuleSet()) ? 15 : 8;
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        List<Long> result = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            result.add(calendar.getTimeInMillis() / 1000);
            calendar.add(Calendar.DATE, -1);
        }
        return result;
    }

    /**
     * The driver's last deferral record in [from, to] with one of the codes (an SQL list of quoted
     * codes, e.g. "'0','1'") made under one of the rule sets, or null.
     */
    public static Event existDeferralEventByCodeAndRuleSet(int hosDriverId, long from, long to, String quotedCodes, List<Integer> ruleSets) {
        List<String> codes = unquote(quotedCodes);
        List<String> values = new ArrayList<>();
        values.add(String.valueOf(Core.HeaderType.EVENT.ordinal()));
        values.add(String.valueOf(Core.EventStatus.ACTIVE.ordinal()));
        values.add(String.valueOf(EVENT_TYPE_DEFERRAL));
        values.add(String.valueOf(hosDriverId));
        values.add(String.valueOf(from));
        values.add(String.valueOf(to));
        values.addAll(codes);
        for (Integer ruleSet : ruleSets) {
            values.add(String.valueOf(ruleSet));
        }
        String where = "type = ? AND eventStatus = ? AND eventType = ? AND hosDriverId = ? AND timestamp >= ? AND timestamp <= ?"
                + " AND eventCode IN (" + placeholders(codes.size()) + ") AND hosRuleSetId IN (" + placeholders(ruleSets.size()) + ")";
        return first(where, values.toArray(new String[0]), "timestamp DESC, hosHeaderId DESC");
    }

    /**
     * The driver's last deferral record in [from, to], or null.
     */
    public static Event existDeferralEventForCanada(int hosDriverId, long from, long to) {
        return first("type = ? AND eventStatus = ? AND eventType = ? AND hosDriverId = ? AND timestamp >= ? AND timestamp <= ?",
                args(Core.HeaderType.EVENT.ordinal(), Core.EventStatus.ACTIVE.ordinal(), EVENT_TYPE_DEFERRAL, hosDriverId, from, to),
                "timestamp DESC, hosHeaderId DESC");
    }

    /**
     * True when both drivers (the co-driver only when there is one) already used this tractor on
     * this ELD.
     */
    public static boolean VerifyDriversInCurrentCMV(int hosDriverId, int hosCoDriverId, String tractorNumber, String tractorVin) {
        String number = tractorNumber == null ? "" : tractorNumber;
        String vin = tractorVin == null ? "" : tractorVin;
        boolean driverIn = DBHelper.getInstance().count(DBHelper.TABLE_DRIVER_CMV, "hosDriverId = ? AND tractorNumber = ? AND tractorVin = ?",
                String.valueOf(hosDriverId), number, vin) > 0;
        boolean coDriverIn = hosCoDriverId <= 0 || DBHelper.getInstance().count(DBHelper.TABLE_DRIVER_CMV,
                "hosDriverId = ? AND tractorNumber = ? AND tractorVin = ?", String.valueOf(hosCoDriverId), number, vin) > 0;
        return driverIn && coDriverIn;
    }

    /**
     * The next ELD event sequence id (0 to 65535, then from 0 again), kept on the ELD row.
     */
    public static synchronized int GetEventSequenceId(String mobileId) {
        ELD eld = MySingleton.getInstance().getEld();
        if (eld == null) {
            eld = new ELD();
            eld.setMobileId(mobileId);
        }
        long next = (eld.getLastSequenceId() + 1) % 65536;
        eld.setLastSequenceId(next);
        EldBL.AddEld(eld);
        return (int) next;
    }

    //endregion

    //region driver actions

    /**
     * Turns the 16-hour short-haul exception on or off for the driver and queues the driver.
     */
    public static void EnabledShortHaulInDriver(Driver driver, boolean enable) {
        driver.setShortHaulEnabled(enable ? 1 : 0);
        if (enable) {
            driver.setShortHaulTimestamp(System.currentTimeMillis() / 1000);
        }
        DriverBL.UpdateDriver(driver);
        DriverBL.AddDriverToTransfer(driver);
    }

    /**
     * 1 when the driver may use the short-haul exception, 2 when it was already used in the last
     * 7 days.
     */
    public static int validateShortHaulIn7Days(Driver driver) {
        long now = System.currentTimeMillis() / 1000;
        if (driver.getShortHaulTimestamp() > 0 && now - driver.getShortHaulTimestamp() < 7 * 86400L) {
            return 2;
        }
        return 1;
    }

    /**
     * The driver accepts the cycle change the carrier made: allowed only while off duty. Then the
     * cycle record is stored (and queued when toTransfer) and the pending change is cleared.
     */
    public static boolean ValidateChangeCycle(Driver driver, DriverConfig config, boolean toTransfer, Event lastEvent, String location) {
        if (lastEvent != null && !newStatusIsOffTime(lastEvent)) {
            return false;
        }
        int cycle = config.getNewRuleSet() == 6 ? 2 : 1;
        String remark = MyApplication.GetAppContext().getString(R.string.text_remark_cycle, String.valueOf(cycle));
        Event event = buildCycleEvent(cycle, Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remark,
                System.currentTimeMillis() / 1000, config.getNewRuleSet(), location);
        AddEvent(event);
        if (toTransfer) {
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        Utils.SaveKey("DriverConfigKey", "");
        return true;
    }

    /**
     * The driver rejects the cycle change the carrier made: the driver keeps the old rule set (the
     * driver is queued when toTransfer) and the pending change is cleared.
     */
    public static void RejectChangeCycle(Driver driver, DriverConfig config, boolean toTransfer) {
        driver.setRuleSet(config.getOldRuleSet());
        modelClasses.RuleSet ruleSet = RuleSetBL.getRuleSetName(config.getOldRuleSet());
        if (ruleSet != null) {
            driver.setRuleSetName(ruleSet.getRulesetName());
        }
        driver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);
        DriverBL.UpdateDriver(driver);
        if (toTransfer) {
            DriverBL.AddDriverToTransfer(driver);
        }
        Utils.SaveKey("DriverConfigKey", "");
    }

    /**
     * Stores and queues the operating zone record of a jurisdiction change of the driver in config
     * and clears the pending change.
     */
    public static void CreateChangeJurisdiction(DriverConfig config, String location) {
        String remark = MyApplication.GetAppContext().getString(R.string.text_remark_jurisdiction, String.valueOf(config.getNewJurisdiction()));
        Event event = buildJurisdictionEvent(config.getNewJurisdiction(), Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remark,
                System.currentTimeMillis() / 1000, config.getNewRuleSet(), location);
        event.setHosDriverId(config.getHosDriverId());
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, MySingleton.getInstance().getDriverByHosDriverId(event.getHosDriverId())));
        AddEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        Utils.SaveKey("DriverConfigKey", "");
    }

    /**
     * The driver ended personal use (to OFF) or yard moves (to ON) from the notification.
     */
    public static void ExitOfPersonalUseYardMove(Driver driver, Driver coDriver) {
        if (driver == null) {
            return;
        }
        Event lastDuty = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
        String status = GetNewDutyStatus(lastDuty);
        if ("PU".equals(status)) {
            ChangeDutyStatus(driver, coDriver, lastDuty, "OFF", Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        } else if ("YM".equals(status)) {
            ChangeDutyStatus(driver, coDriver, lastDuty, "ON", Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        }
    }

    /**
     * The driver let the "vehicle moving" notification go: when the driver may drive now, the
     * ELD records driving automatically.
     */
    public static void ValidateDriving(Driver driver, Driver coDriver) {
        if (driver == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        if (Utils.canDriverGoToDriving(driver, now)) {
            Event lastDuty = GetLastActiveDutyStatus(driver, true);
            ChangeDutyStatus(driver, coDriver, lastDuty, "D", Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        }
    }

    /**
     * A new duty status of the driver, now, run through the rules engine (which stores and queues
     * it).
     */
    private static void ChangeDutyStatus(Driver driver, Driver coDriver, Event lastDuty, String status, int origin) {
        String mobileId = MySingleton.getInstance().getMobileId();
        Event event = new Event();
        event.setMobileId(mobileId);
        event.setHosClientId(driver.getHosClientId());
        event.setTimestamp(System.currentTimeMillis() / 1000);
        event.setHosDriverId(driver.getHosDriverId());
        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
        event.setHosRuleSetId(driver.getRuleSet());
        event.setJurisdictionCode(driver.getJurisdictionCode());
        event.setType(Core.HeaderType.EVENT.ordinal());
        SetVehicleProfileInfo(event, true);
        SetLocationInfo(event, mobileId, Utils.GetGPSLocation(), "");
        event.setVehicleMiles(Utils.GetLastReadOdometer());
        event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
        event.setOldDriverStatus(lastDuty != null ? lastDuty.getNewDriverStatus() : "");
        setStatus(event, status);
        event.setClientData0(lastDuty != null ? lastDuty.getClientData1() : 0);
        event.setRemark("");
        event.setVerifiedTime(0);
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(origin);
        event.setExemption(driver.getExemption());
        if (lastDuty != null && "D".equals(GetNewDutyStatus(lastDuty)) && event.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0) {
            event.setDrivenMiles(event.getVehicleMiles() - lastDuty.getVehicleMiles());
        }
        CheckDiagnosticForEvent(event, driver, coDriver);
        event.setDiagnosticIndicator(IsDiagnostic(mobileId, driver.getHosDriverId()) ? 1 : 0);
        event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
        event.setEventSequenceId(GetEventSequenceId(mobileId));
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        event.setAdditionalData(GetAdditionalData(driver, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), event, lastDuty));
        EventManagerUtil.UpdateValuesForDutyStatusChange(event, lastDuty, driver, new ArrayList<Violation>(),
                Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    //endregion

    //region malfunctions and diagnostics

    /**
     * Logs the missing-data diagnostic for the event's driver when a duty status (or
     * intermediate log) has no place.
     */
    public static void CheckDiagnosticForEvent(Event event, Driver driver, Driver coDriver) {
        int type = event.getEventType();
        boolean dutyRecord = type == Core.EventType.DUTY_STATUS.ordinal() || type == Core.EventType.ALLOWED_CONDITIONS.ordinal()
                || type == Core.EventType.INTERMEDIATE_LOG.ordinal();
        if (dutyRecord && Utils.isMissingData(event) && !isLogged(event.getMobileId(), Core.DiagnosticCode.MISSING_DATA.getCode(), 3, event.getHosDriverId())) {
            createMalfunctionDiagnostic(3, Core.DiagnosticCode.MISSING_DATA.getCode(), event.getHosDriverId(), event.getTimestamp());
        }
    }

    /**
     * After the upload queue failed (failed true) logs the data transfer diagnostic; after it
     * worked again clears it.
     */
    public static void checkDataTransferDiagnostic(long timestamp, boolean failed) {
        String mobileId = MySingleton.getInstance().getMobileId();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        int hosDriverId = driver == null ? 0 : driver.getHosDriverId();
        boolean logged = isLogged(mobileId, Core.DiagnosticCode.DATA_TRANSFER.getCode(), 3, -1);
        if (failed && !logged) {
            createMalfunctionDiagnostic(3, Core.DiagnosticCode.DATA_TRANSFER.getCode(), hosDriverId, timestamp);
        } else if (!failed && logged) {
            createMalfunctionDiagnostic(4, Core.DiagnosticCode.DATA_TRANSFER.getCode(), hosDriverId, timestamp);
        }
    }

    /**
     * The last malfunction / diagnostic record of the ELD with one of the codes (an SQL list of
     * quoted codes, e.g. "'P'"), or null.
     */
    public static Event GetLastMalFunctionDiagnostic(String mobileId, String quotedCodes) {
        List<String> codes = unquote(quotedCodes);
        List<String> values = new ArrayList<>();
        values.add(String.valueOf(Core.HeaderType.EVENT.ordinal()));
        values.add(String.valueOf(Core.EventType.MALFUNCTION_DIAGNOSTIC.ordinal()));
        values.add(mobileId);
        values.addAll(codes);
        return first("type = ? AND eventType = ? AND mobileId = ? AND newDriverStatus IN (" + placeholders(codes.size()) + ")",
                values.toArray(new String[0]), "timestamp DESC, hosHeaderId DESC");
    }

    /**
     * The data diagnostics now logged on the ELD (missing data: for this driver).
     */
    public static List<Core.DiagnosticCode> GetDiagnosticsLogged(String mobileId, int hosDriverId) {
        List<Core.DiagnosticCode> result = new ArrayList<>();
        for (Core.DiagnosticCode code : Core.DiagnosticCode.values()) {
            int driverId = code == Core.DiagnosticCode.MISSING_DATA ? hosDriverId : -1;
            if (isLogged(mobileId, code.getCode(), 3, driverId)) {
                result.add(code);
            }
        }
        return result;
    }

    /**
     * The malfunctions now logged on the ELD.
     */
    public static List<Core.MalfunctionCode> GetMalfunctionsLogged(String mobileId) {
        List<Core.MalfunctionCode> result = new ArrayList<>();
        for (Core.MalfunctionCode code : Core.MalfunctionCode.values()) {
            if (isLogged(mobileId, code.getCode(), 1, -1)) {
                result.add(code);
            }
        }
        return result;
    }

    public static boolean IsDiagnostic(String mobileId, int hosDriverId) {
        return GetDiagnosticsLogged(mobileId, hosDriverId).size() > 0;
    }

    public static boolean IsMalFunction(String mobileId) {
        return GetMalfunctionsLogged(mobileId).size() > 0;
    }

    /**
     * True when the last record of this code is the "logged" one (1 malfunction, 3 diagnostic);
     * hosDriverId -1: any driver.
     */
    private static boolean isLogged(String mobileId, String code, int loggedEventCode, int hosDriverId) {
        String where = "type = ? AND eventType = ? AND mobileId = ? AND newDriverStatus = ? AND (eventCode = ? OR eventCode = ?)";
        String[] whereArgs = args(Core.HeaderType.EVENT.ordinal(), Core.EventType.MALFUNCTION_DIAGNOSTIC.ordinal(), mobileId, code,
                loggedEventCode, loggedEventCode + 1);
        if (hosDriverId >= 0) {
            where += " AND hosDriverId = ?";
            whereArgs = args(Core.HeaderType.EVENT.ordinal(), Core.EventType.MALFUNCTION_DIAGNOSTIC.ordinal(), mobileId, code,
                    loggedEventCode, loggedEventCode + 1, hosDriverId);
        }
        Event last = first(where, whereArgs, "timestamp DESC, hosHeaderId DESC");
        return last != null && last.getEventCode() == loggedEventCode;
    }

    /**
     * Stores and queues a malfunction / diagnostic record of the ELD.
     */
    private static void createMalfunctionDiagnostic(int eventCode, String code, int hosDriverId, long timestamp) {
        String mobileId = MySingleton.getInstance().getMobileId();
        Driver driver = MySingleton.getInstance().getDriverByHosDriverId(hosDriverId);
        Event event = new Event();
        event.setMobileId(mobileId);
        event.setHosDriverId(hosDriverId);
        event.setHosClientId(driver != null ? driver.getHosClientId() : 0);
        event.setHosRuleSetId(driver != null ? driver.getRuleSet() : 0);
        event.setJurisdictionCode(driver != null ? driver.getJurisdictionCode() : 0);
        event.setTimestamp(timestamp);
        event.setType(Core.HeaderType.EVENT.ordinal());
        SetVehicleProfileInfo(event, true);
        event.setCity("");
        event.setState("");
        event.setLatitude("");
        event.setLongitude("");
        event.setLocation("");
        event.setDriverLocationDesc("");
        event.setRemark("");
        event.setVehicleMiles(Utils.GetLastReadOdometer());
        event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
        event.setEventType(Core.EventType.MALFUNCTION_DIAGNOSTIC.ordinal());
        event.setEventCode(eventCode);
        event.setOldDriverStatus("");
        event.setNewDriverStatus(code);
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        event.setEventSequenceId(GetEventSequenceId(mobileId));
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        AddEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    //endregion

    //region helpers

    /**
     * A record (Canadian cycle, zone or deferral) of the active driver at timestamp.
     */
    private static Event buildRecord(int eventType, int eventCode, int origin, String remark, long timestamp, int ruleSetId, String location) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        String mobileId = MySingleton.getInstance().getMobileId();
        Event event = new Event();
        event.setMobileId(mobileId);
        event.setHosDriverId(driver.getHosDriverId());
        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
        event.setHosClientId(driver.getHosClientId());
        event.setHosRuleSetId(ruleSetId);
        event.setJurisdictionCode(driver.getJurisdictionCode());
        event.setTimestamp(timestamp);
        event.setType(Core.HeaderType.EVENT.ordinal());
        SetVehicleProfileInfo(event, true);
        SetLocationInfo(event, mobileId, Utils.GetGPSLocation(), location == null ? "" : location);
        event.setVehicleMiles(Utils.GetLastReadOdometer());
        event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
        event.setEventType(eventType);
        event.setEventCode(eventCode);
        event.setOldDriverStatus("");
        event.setNewDriverStatus("");
        event.setRemark(remark);
        event.setVerifiedTime(0);
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(origin);
        event.setExemption(driver.getExemption());
        event.setEventSequenceId(GetEventSequenceId(mobileId));
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        return event;
    }

    /**
     * Sets type, code, newDriverStatus and clientData1 of a duty status ("PS" and "ON-WT" are ON).
     */
    private static void setStatus(Event event, String status) {
        int dutyStatus = Core.EventType.DUTY_STATUS.ordinal();
        int allowedConditions = Core.EventType.ALLOWED_CONDITIONS.ordinal();
        event.setClientData1(0);
        event.setNewDriverStatus(status);
        switch (status) {
            case "OFF":
                event.setEventType(dutyStatus);
                event.setEventCode(1);
                break;
            case "SB":
                event.setEventType(dutyStatus);
                event.setEventCode(2);
                break;
            case "D":
                event.setEventType(dutyStatus);
                event.setEventCode(3);
                break;
            case "ON":
                event.setEventType(dutyStatus);
                event.setEventCode(4);
                break;
            case "ON-WT":
                event.setEventType(dutyStatus);
                event.setEventCode(4);
                event.setClientData1(1);
                event.setNewDriverStatus("ON");
                break;
            case "PS":
                event.setEventType(dutyStatus);
                event.setEventCode(4);
                event.setClientData1(2);
                event.setNewDriverStatus("ON");
                break;
            case "PU":
                event.setEventType(allowedConditions);
                event.setEventCode(1);
                break;
            case "YM":
                event.setEventType(allowedConditions);
                event.setEventCode(2);
                break;
        }
    }

    private static String known(String value) {
        return value == null || "Unknown".equals(value) ? "" : value;
    }

    private static String[] dutyArgs(Object... values) {
        Object[] all = new Object[4 + values.length];
        all[0] = Core.HeaderType.EVENT.ordinal();
        all[1] = Core.EventStatus.ACTIVE.ordinal();
        all[2] = Core.EventType.DUTY_STATUS.ordinal();
        all[3] = Core.EventType.ALLOWED_CONDITIONS.ordinal();
        System.arraycopy(values, 0, all, 4, values.length);
        return args(all);
    }

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * "'a','b'" -> [a, b].
     */
    private static List<String> unquote(String quotedCodes) {
        List<String> result = new ArrayList<>();
        for (String code : quotedCodes.split(",")) {
            String value = code.trim();
            if (value.startsWith("'") && value.endsWith("'") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            result.add(value);
        }
        return result;
    }

    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    private static Event first(String where, String[] whereArgs, String orderBy) {
        List<Event> events = query(where, whereArgs, orderBy, "1");
        return events.size() > 0 ? events.get(0) : null;
    }

    private static ArrayList<Event> query(String where, String[] whereArgs, String orderBy, String limit) {
        ArrayList<Event> result = new ArrayList<>();
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(DBHelper.TABLE_HEADER,
                new String[]{"hosHeaderId", "data"}, where, whereArgs, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                Event event = gson.fromJson(cursor.getString(1), Event.class);
                event.setHosHeaderId(cursor.getInt(0));
                result.add(event);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static ContentValues values(Event event) {
        ContentValues values = new ContentValues();
        values.put("type", event.getType());
        values.put("hosEventId", event.getHosEventId());
        values.put("hosDriverId", event.getHosDriverId());
        values.put("hosCoDriverId", event.getHosCoDriverId());
        values.put("hosRuleSetId", event.getHosRuleSetId());
        values.put("mobileId", event.getMobileId());
        values.put("timestamp", event.getTimestamp());
        values.put("eventType", event.getEventType());
        values.put("eventCode", event.getEventCode());
        values.put("eventStatus", event.getEventStatus());
        values.put("eventOrigin", event.getEventOrigin());
        values.put("newDriverStatus", event.getNewDriverStatus());
        values.put("tractorNumber", event.getTractorNumber());
        values.put("tractorVin", event.getTractorVin());
        values.put("verifiedTime", event.getVerifiedTime());
        values.put("data", gson.toJson(event));
        return values;
    }

    //endregion
}
