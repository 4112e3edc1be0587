package modelClasses.requests;

import java.io.Serializable;
import modelClasses.Driver;

/**
 * Input of the AdjusterTaskController: the driver and the start of the cycle to recompute from (seconds).
 */
public class AdjusterTaskParams implements Serializable {

    private Driver driver;
    private long cycleInit;

    public AdjusterTaskParams() {
    }

    public AdjusterTaskParams(Driver driver, long cycleInit) {
        this.driver = driver;
        this.cycleInit = cycleInit;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public long getCycleInit() {
        return cycleInit;
    }

    public void setCycleInit(long cycleInit) {
        this.cycleInit = cycleInit;
    }

}
