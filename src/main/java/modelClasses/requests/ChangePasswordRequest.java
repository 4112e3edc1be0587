/*
 * Holds an action code, a user name, a password, a driver license and a language for a password
 * change. Build it either with the five-argument constructor or with the no-argument one plus
 * setters.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * Body of POST /HOSDriver/ChangePassword (Gson JSON).
 */
public class ChangePasswordRequest implements Serializable {

    /**
     * A plain int with default 0; neither the constructor nor the setter checks its range, so any
     * value is kept as given.
     */
    private int action;
    private String userName;
    private String password;
    private String driverLicense;
    private String language;

    public ChangePasswordRequest() {
    }

    /**
     * Takes its arguments in field order. userName, password and driverLicense are all Strings, so
     * swapping two of them still compiles and the mistake only shows at run time.
     */
    public ChangePasswordRequest(int action, String userName, String password, String driverLicense, String language) {
        this.action = action;
        this.userName = userName;
        this.password = password;
        this.driverLicense = driverLicense;
        this.language = language;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDriverLicense() {
        return driverLicense;
    }

    public void setDriverLicense(String driverLicense) {
        this.driverLicense = driverLicense;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
