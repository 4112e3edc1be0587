/*
 * Pairs an int action with a user name and a password in a small mutable bean, built through
 * either constructor.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * What the login screens hand to the login tasks: the action (Core login action code) and the credentials.
 */
public class LoginRequest implements Serializable {

    private int action;
    private String hosUsername;
    private String password;

    public LoginRequest() {
    }

    /**
     * Arguments come in the order action, user name, password. The two Strings share a type, so
     * swapping them still compiles.
     */
    public LoginRequest(int action, String hosUsername, String password) {
        this.action = action;
        this.hosUsername = hosUsername;
        this.password = password;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getHosUsername() {
        return hosUsername;
    }

    public void setHosUsername(String hosUsername) {
        this.hosUsername = hosUsername;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
