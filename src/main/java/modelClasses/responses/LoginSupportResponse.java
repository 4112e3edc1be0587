/*
 * Holds a code, a message, a HosClient and a list of Asset objects, and every field starts null.
 */
package modelClasses.responses;

import java.io.Serializable;
import java.util.List;
import modelClasses.Asset;
import modelClasses.HosClient;

/**
 * Answer of the LogInForSupport SOAP method (JSON): the carrier and its assets.
 */
public class LoginSupportResponse implements Serializable {

    /**
     * An Integer rather than an int, so a missing code stays null; unboxing it in a comparison
     * such as getCode() == 1 throws NullPointerException.
     */
    private Integer code;
    private String message;
    /**
     * Named hosAppClient here but hosClient in HosDriverResponse, so any mapping by field name
     * must use each class's own name.
     */
    private HosClient hosAppClient;
    private List<Asset> assets;

    public LoginSupportResponse() {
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

    public HosClient getHosAppClient() {
        return hosAppClient;
    }

    public void setHosAppClient(HosClient hosAppClient) {
        this.hosAppClient = hosAppClient;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

}
