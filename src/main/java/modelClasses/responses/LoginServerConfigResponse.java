/*
 * Wraps an int code, a message and a nested Data object holding two URL strings. data starts null,
 * so calling getData().getHOSAppURL() on a response without data throws NullPointerException.
 */
package modelClasses.responses;

import java.io.Serializable;

/**
 * Answer of the server configuration call (JSON): the HOS and DVIR addresses to use.
 */
public class LoginServerConfigResponse implements Serializable {

    /**
     * A plain int, unlike the Integer code in LoginResponse and LoginSupportResponse, so a missing
     * code reads as 0 instead of null.
     */
    private int code;
    private String message;
    private Data data;

    public LoginServerConfigResponse() {
    }

    /**
     * The addresses of the HOS and DVIR web services.
     */
    public static class Data implements Serializable {

        /**
         * Bean introspection of these getters gives the properties HOSAppURL and DVIRAppURL, while
         * the fields are named hOSAppURL and dVIRAppURL.
         */
        private String hOSAppURL;
        private String dVIRAppURL;

        public Data() {
        }

        public String getHOSAppURL() {
            return hOSAppURL;
        }

        public void setHOSAppURL(String hOSAppURL) {
            this.hOSAppURL = hOSAppURL;
        }

        public String getDVIRAppURL() {
            return dVIRAppURL;
        }

        public void setDVIRAppURL(String dVIRAppURL) {
            this.dVIRAppURL = dVIRAppURL;
        }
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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

}
