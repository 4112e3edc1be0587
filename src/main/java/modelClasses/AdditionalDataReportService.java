package modelClasses;

import android.util.Base64;
import java.io.Serializable;

/**
 * What one reviewer of a DVIR (Core.DVIReviewer code in typeReviewer) wrote and signed: name, remark, time (s)
 * and the signature image as base64 JPEG text.
 */
public class AdditionalDataReportService implements Serializable {

    private int typeReviewer;
    private int hosDriverId;
    private String name;
    private String remark;
    private long timestamp;
    private String signature;

    public AdditionalDataReportService() {
    }

    /**
     * The signature image bytes, or null when there is none or the text is not base64.
     */
    public byte[] DecodeSignature() {
        if (signature == null || signature.length() == 0)
            return null;
        try {
            return Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public int getTypeReviewer() {
        return typeReviewer;
    }

    public void setTypeReviewer(int typeReviewer) {
        this.typeReviewer = typeReviewer;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

}
