package modelClasses;

import java.io.Serializable;

/**
 * A log day (its start, in seconds) that can be picked in a list.
 */
public class LogDate implements Serializable {

    private long date;
    private boolean selected;

    public LogDate() {
    }

    public LogDate(long date, boolean selected) {
        this.date = date;
        this.selected = selected;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
