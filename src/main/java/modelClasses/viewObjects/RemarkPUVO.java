/*
 * Holds the reasons picked for a personal use remark, on top of RemarkVO's remark and other text.
 * The four flags are independent, so more than one can be true at once. Nothing here builds the
 * remark text from them.
 */
package modelClasses.viewObjects;

/**
 * Annotation of a personal use status.
 */
public class RemarkPUVO extends RemarkVO {

    private boolean goingRest;
    private boolean goingWork;
    private boolean returningHome;
    private boolean drivingBobtail;

    /**
     * Every reason starts false until its setter is called.
     */
    public RemarkPUVO() {
    }

    public boolean isGoingRest() {
        return goingRest;
    }

    public void setGoingRest(boolean goingRest) {
        this.goingRest = goingRest;
    }

    public boolean isGoingWork() {
        return goingWork;
    }

    public void setGoingWork(boolean goingWork) {
        this.goingWork = goingWork;
    }

    public boolean isReturningHome() {
        return returningHome;
    }

    public void setReturningHome(boolean returningHome) {
        this.returningHome = returningHome;
    }

    public boolean isDrivingBobtail() {
        return drivingBobtail;
    }

    public void setDrivingBobtail(boolean drivingBobtail) {
        this.drivingBobtail = drivingBobtail;
    }

}
