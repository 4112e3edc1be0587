/*
 * A serializable holder for the result of one login attempt. The login task fills it through the
 * setters and the screen reads it through the getters. Nothing is checked or derived here.
 */
package modelClasses.responses;

import java.io.Serializable;
import modelClasses.Driver;

/**
 * What the login task hands back to the login screen: the request action, the outcome and the driver.
 */
public class LoginTaskResponse implements Serializable {

    private int action;
    private boolean successful;
    private Driver driver;
    private String message;
    private int code;

    /**
     * A fresh response reads as not successful, with action and code 0 and a null driver and
     * message, until the task sets them.
     */
    public LoginTaskResponse() {
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean getSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
