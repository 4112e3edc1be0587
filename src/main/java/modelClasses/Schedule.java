/*
 * Holds one planned notification as plain fields: its kind, the driver it belongs to, two moments
 * and the text to show. Nothing here checks or schedules it.
 */
package modelClasses;

import java.io.Serializable;

/**
 * A local notification planned for a moment (type is a Core.ScheduleType ordinal).
 */
public class Schedule implements Serializable {

    /**
     * Not set by the full constructor, so it stays 0 until setId is called.
     */
    private int id;
    private int type;
    private int hosDriverId;
    /**
     * Stored as given and never compared with scheduleTimestamp here. Any order between the two is
     * up to the caller.
     */
    private long timestamp;
    private long scheduleTimestamp;
    private String title;
    private String message;

    public Schedule() {
    }

    /**
     * Fills every field except id.
     */
    public Schedule(int type, int hosDriverId, long timestamp, long scheduleTimestamp, String title, String message) {
        this.type = type;
        this.hosDriverId = hosDriverId;
        this.timestamp = timestamp;
        this.scheduleTimestamp = scheduleTimestamp;
        this.title = title;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getScheduleTimestamp() {
        return scheduleTimestamp;
    }

    public void setScheduleTimestamp(long scheduleTimestamp) {
        this.scheduleTimestamp = scheduleTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
