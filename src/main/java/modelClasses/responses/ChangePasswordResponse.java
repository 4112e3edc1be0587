package modelClasses.responses;

import java.io.Serializable;

/**
 * Answer of POST /HOSDriver/ChangePassword (JSON): code 1 when the password was changed.
 */
public class ChangePasswordResponse implements Serializable {

    private int code;
    private String message;

    public ChangePasswordResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
