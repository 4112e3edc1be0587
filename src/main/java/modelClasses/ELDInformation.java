/*
 * Holds the ELD certification texts as a serializable bean with no logic; each value passes
 * unchanged through its getter and setter.
 */
package modelClasses;

import java.io.Serializable;

/**
 * The ELD self-certification data shown to inspectors and put in the ELD output file.
 */
public class ELDInformation implements Serializable {

    /**
     * Every field is a String with no initializer, so each is null on a new instance until its
     * setter runs. Code that writes these values out must allow for null.
     */
    private String deviceName;
    private String modelIdentifier;
    private String registrationId;
    private String eldProvider;
    private String eldIdentifier;
    private String eldCertification;
    private String eldAuthentication;

    /**
     * The only constructor takes no arguments, so every value is set one at a time.
     */
    public ELDInformation() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModelIdentifier() {
        return modelIdentifier;
    }

    public void setModelIdentifier(String modelIdentifier) {
        this.modelIdentifier = modelIdentifier;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getEldProvider() {
        return eldProvider;
    }

    public void setEldProvider(String eldProvider) {
        this.eldProvider = eldProvider;
    }

    public String getEldIdentifier() {
        return eldIdentifier;
    }

    public void setEldIdentifier(String eldIdentifier) {
        this.eldIdentifier = eldIdentifier;
    }

    public String getEldCertification() {
        return eldCertification;
    }

    public void setEldCertification(String eldCertification) {
        this.eldCertification = eldCertification;
    }

    public String getEldAuthentication() {
        return eldAuthentication;
    }

    public void setEldAuthentication(String eldAuthentication) {
        this.eldAuthentication = eldAuthentication;
    }

}
