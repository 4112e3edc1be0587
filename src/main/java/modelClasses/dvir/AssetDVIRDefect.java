/*
 * Lists the defects found on one asset of a DVIR, together with the asset's type code, id and
 * number.
 */
package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The defects of one asset of a DVIR: assetType 0 tractor, 1 trailer.
 */
public class AssetDVIRDefect implements Serializable {

    private int assetType;
    /**
     * A primitive int that reads 0 until set.
     */
    private int hosAssetId;
    private String assetNumber;
    /**
     * Starts empty and is returned as the live list, so callers can add defects through the
     * getter. setDefectiveItems replaces the whole list.
     */
    private List<DefectItem> defectiveItems = new ArrayList<>();

    public AssetDVIRDefect() {
    }

    public int getAssetType() {
        return assetType;
    }

    public void setAssetType(int assetType) {
        this.assetType = assetType;
    }

    public int getHosAssetId() {
        return hosAssetId;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public void setAssetNumber(String assetNumber) {
        this.assetNumber = assetNumber;
    }

    public List<DefectItem> getDefectiveItems() {
        return defectiveItems;
    }

    public void setDefectiveItems(List<DefectItem> defectiveItems) {
        this.defectiveItems = defectiveItems;
    }

}
