/*
 * Carries one defect entry in the form the catalogue service takes: the defect id and parent id,
 * its description, and a report id and category id.
 */
package modelClasses.dvir;

import java.io.Serializable;

/**
 * A defect with its text, as the defect catalogue service takes it.
 */
public class DefectItemFillServer implements Serializable {

    private int defectId;
    private int parentDefectId;
    private String description;
    /**
     * reportId and categoryId are plain ints that read 0 until set, with no check against any
     * known list.
     */
    private int reportId;
    private int categoryId;

    public DefectItemFillServer() {
    }

    public int getDefectId() {
        return defectId;
    }

    public void setDefectId(int defectId) {
        this.defectId = defectId;
    }

    public int getParentDefectId() {
        return parentDefectId;
    }

    public void setParentDefectId(int parentDefectId) {
        this.parentDefectId = parentDefectId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

}
