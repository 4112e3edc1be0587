package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The defects of a DVIR, per asset: the tractor first, then the trailers.
 */
public class ListAssetDVIRDefect implements Serializable {

    private List<AssetDVIRDefect> assetList = new ArrayList<>();

    public ListAssetDVIRDefect() {
    }

    public List<AssetDVIRDefect> getAssetList() {
        return assetList;
    }

    public void setAssetList(List<AssetDVIRDefect> assetList) {
        this.assetList = assetList;
    }

}
