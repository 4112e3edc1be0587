package modelClasses.viewObjects;

import java.io.Serializable;

/**
 * The annotation the driver picked for a duty status: the remark text made from the choices, and the
 * free text (other).
 */
public class RemarkVO implements Serializable {

    private String remark;
    private String other;

    public RemarkVO() {
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

}
