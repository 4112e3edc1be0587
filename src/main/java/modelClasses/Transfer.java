package modelClasses;

import java.io.Serializable;
import utils.MySingleton;
import utils.Utils;

/**
 * One row of the upload queue: data is the Gson JSON of the object sent, motive a Core.TransferMotive ordinal.
 * A new transfer is stamped with this device, the app version and the current time (seconds).
 */
public class Transfer implements Serializable {

    private int id;
    private String data;
    private int hosDriverId;
    private int motive;
    private String mobileId;
    private int version;
    private long timestamp;

    public Transfer() {
        this.mobileId = MySingleton.getInstance().getMobileId();
        this.version = Utils.GetVersionCode();
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public int getMotive() {
        return motive;
    }

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
