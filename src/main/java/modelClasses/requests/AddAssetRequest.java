/*
 * Carries a client id, a driver id, a timestamp and a list of Asset objects in a mutable bean
 * filled through setters.
 */
package modelClasses.requests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Asset;

/**
 * The tractor and trailers a driver added, queued for the server.
 */
public class AddAssetRequest implements Serializable {

    private int hosClientId;
    private int hosDriverId;
    private long lastModifiedAssetTimestamp;
    /**
     * Starts as an empty ArrayList, so getAssets on a new object never returns null. After
     * setAssets(null), though, it returns null.
     */
    private List<Asset> assets = new ArrayList<>();

    public AddAssetRequest() {
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public long getLastModifiedAssetTimestamp() {
        return lastModifiedAssetTimestamp;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }

    /**
     * Returns the live list rather than a copy, so callers may add assets to it directly instead
     * of calling setAssets.
     */
    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

}
