/*
 * Gathers twelve login-related values in one mutable bean filled through setters: credentials,
 * device and push identifiers, two client ids, an asset timestamp, a language, an app version and
 * a package name. Nothing here checks or links the fields. Each getter returns what its setter
 * last stored, or the Java default if it was never set.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * The fields of the LogIn / LogInForSupport SOAP calls and of the server configuration call.
 */
public class AppLoginRequest implements Serializable {

    /**
     * Several field names start with one lower-case letter followed by capitals. Reflection on
     * fields sees hOSUserName, but java.beans introspection of getHOSUserName gives the property
     * HOSUserName, because a name whose first two letters are capitals keeps its case.
     */
    private String hOSUserName;
    private String password;
    private String mobileId;
    /**
     * The int fields default to 0, and a reader cannot tell that default from a value explicitly
     * set to 0.
     */
    private int androidSDKVersion;
    private int hOSClientId;
    private String deviceToken;
    private String firebaseSenderId;
    /**
     * This is a second client id, set apart from hOSClientId; nothing here keeps the two equal.
     */
    private int hOSClientIdAsset;
    /**
     * Defaults to 0 when never set; being a long, it holds values beyond the int range.
     */
    private long lastModifiedAssetTimestamp;
    private String language;
    private int appVersion;
    private String packageName;

    public AppLoginRequest() {
    }

    public String getHOSUserName() {
        return hOSUserName;
    }

    public void setHOSUserName(String hOSUserName) {
        this.hOSUserName = hOSUserName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public int getAndroidSDKVersion() {
        return androidSDKVersion;
    }

    public void setAndroidSDKVersion(int androidSDKVersion) {
        this.androidSDKVersion = androidSDKVersion;
    }

    public int getHOSClientId() {
        return hOSClientId;
    }

    public void setHOSClientId(int hOSClientId) {
        this.hOSClientId = hOSClientId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFirebaseSenderId() {
        return firebaseSenderId;
    }

    public void setFirebaseSenderId(String firebaseSenderId) {
        this.firebaseSenderId = firebaseSenderId;
    }

    public int getHOSClientIdAsset() {
        return hOSClientIdAsset;
    }

    public void setHOSClientIdAsset(int hOSClientIdAsset) {
        this.hOSClientIdAsset = hOSClientIdAsset;
    }

    public long getLastModifiedAssetTimestamp() {
        return lastModifiedAssetTimestamp;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
