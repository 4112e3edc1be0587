/*
 * Holds one point of the daily logbook chart: whose log it is, which event it comes from, where it
 * sits and how long it lasts. getNewMiddleYFromEventCode turns an event into the vertical centre
 * of its status row without storing it, so the caller must save the result with setMiddleY.
 * getTimeDiff turns the stored timestamp into elapsed hours from a given start for display.
 */
package modelClasses;

import android.content.Context;
import java.io.Serializable;
import java.util.UUID;
import utilsGraph.TimeFormatter;

/**
 * A point of the logbook chart drawn for one event (or a middle point added where the line steps to another
 * status). Rows from the top: OFF, SB, D, ON.
 */
public class PointLogbook implements Serializable {

    /**
     * Only the three-argument constructor assigns this. The no-argument form leaves it null until
     * setIdPoint is called.
     */
    private String idPoint;
    private int hosDriverId;
    private int hosCoDriverId;
    private Coordinates coordinates;
    private int motionAction;
    private int eventType;
    private int eventCode;
    private int eventOrigin;
    private int eventStatus;
    private String eventName;
    /**
     * Holds whatever setMiddleY last got. getNewMiddleYFromEventCode returns a value but does not
     * write it here.
     */
    private float middleY;
    /**
     * In seconds, since getTimeDiff divides the difference by 3600 to get hours.
     */
    private long timestamp;
    private int hosHeaderId;
    /**
     * Written through setIsMiddlePoint and read through isMiddlePoint. The field has no plain
     * setter.
     */
    private boolean middlePoint;
    private String remark;
    private String location;
    /**
     * getTimeDiff does not use this field; it works from timestamp instead.
     */
    private double durationTime;

    public PointLogbook() {
    }

    /**
     * Each call draws a fresh random UUID, so two points built for the same drivers still get
     * distinct idPoint values.
     */
    public PointLogbook(Context context, int hosDriverId, int hosCoDriverId) {
        this.idPoint = UUID.randomUUID().toString();
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setIsMiddlePoint(boolean middlePoint) {
        this.middlePoint = middlePoint;
    }

    /**
     * The y of the middle of the row of a status, for rows of rowHeight: duty status codes 1 OFF, 2 SB, 3 D,
     * 4 ON; special driving (event type 3) personal use on the OFF row and yard move on the ON row. The
     * clientData1 flags (waiting time, passenger seat) keep the ON row.
     */
    public float getNewMiddleYFromEventCode(float rowHeight, int eventCode, int eventType, int clientData1) {
        // Rows count from 0 at the top, so row n spans n to n+1 row heights.
        int row;
        // For special driving, code 2 goes to row 3 and every other code goes to row 0. The switch
        // below is skipped entirely.
        if (eventType == 3) {
            row = eventCode == 2 ? 3 : 0;
        } else {
            // Any code outside 2 to 4, including 1 and unknown values, falls to the default row 0.
            // An unexpected code therefore draws on the top row rather than failing.
            switch (eventCode) {
                case 2:
                    row = 1;
                    break;
                case 3:
                    row = 2;
                    break;
                case 4:
                    row = 3;
                    break;
                default:
                    row = 0;
                    break;
            }
        }
        // Adding half a row centres the point in its band. With rowHeight 20, eventType 1 and
        // eventCode 3 give row 2, so 20*2+10 = 50. eventType 3 with eventCode 2 gives row 3 and
        // 70. clientData1 never changes the result.
        return rowHeight * row + rowHeight / 2;
    }

    /**
     * The time from startTimestamp to this point (seconds) as hours and minutes.
     */
    public String getTimeDiff(TimeFormatter timeFormatter, long startTimestamp) {
        // Dividing by 3600.0 keeps the fraction: a point 5400 seconds after the start gives 1.5
        // hours to the formatter. A timestamp before the start gives a negative value.
        return timeFormatter.getFormattedValue((timestamp - startTimestamp) / 3600.0);
    }

    public String getIdPoint() {
        return idPoint;
    }

    public void setIdPoint(String idPoint) {
        this.idPoint = idPoint;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public int getMotionAction() {
        return motionAction;
    }

    public void setMotionAction(int motionAction) {
        this.motionAction = motionAction;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public float getMiddleY() {
        return middleY;
    }

    public void setMiddleY(float middleY) {
        this.middleY = middleY;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public boolean isMiddlePoint() {
        return middlePoint;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(double durationTime) {
        this.durationTime = durationTime;
    }

}
