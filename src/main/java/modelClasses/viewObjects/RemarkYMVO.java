/*
 * Holds the yard move reasons as three independent flags added to RemarkVO's text. Any combination
 * of the flags is allowed.
 */
package modelClasses.viewObjects;

/**
 * Annotation of a yard move status.
 */
public class RemarkYMVO extends RemarkVO {

    private boolean loading;
    private boolean unloading;
    private boolean workingYard;

    /**
     * All three flags start false.
     */
    public RemarkYMVO() {
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isUnloading() {
        return unloading;
    }

    public void setUnloading(boolean unloading) {
        this.unloading = unloading;
    }

    public boolean isWorkingYard() {
        return workingYard;
    }

    public void setWorkingYard(boolean workingYard) {
        this.workingYard = workingYard;
    }

}
