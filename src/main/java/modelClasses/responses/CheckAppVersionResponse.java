package modelClasses.responses;

import java.io.Serializable;

/**
 * A server notice about the app version: code is a Core.LoginCodeType code, minAppVersion the lowest version code
 * that needs no update.
 */
public class CheckAppVersionResponse implements Serializable {

    private Integer code;
    private String message;
    private int minAppVersion;

    public CheckAppVersionResponse() {
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMinAppVersion() {
        return minAppVersion;
    }

    public void setMinAppVersion(int minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

}
