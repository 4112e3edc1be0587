/*
 * Holds one vehicle's figures for a log day as a mutable bean: two text identifiers and three
 * doubles, each set on its own through setters. Nothing here ties distanceToday to the odometer
 * pair, so a caller that wants them to agree must compute it; for example, start 1000.0 and end
 * 1250.5 give 250.5.
 */
package modelClasses.export;

import java.io.Serializable;

/**
 * A vehicle (CMV) on a log day: start and end odometer and the distance driven that day.
 */
public class LogbookCMV implements Serializable {

    private String number;
    private String vin;
    /**
     * The doubles default to 0.0, so an odometer that was never set reads as zero rather than as
     * missing.
     */
    private double startOdometer;
    private double endOdometer;
    private double distanceToday;

    public LogbookCMV() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public double getStartOdometer() {
        return startOdometer;
    }

    public void setStartOdometer(double startOdometer) {
        this.startOdometer = startOdometer;
    }

    public double getEndOdometer() {
        return endOdometer;
    }

    public void setEndOdometer(double endOdometer) {
        this.endOdometer = endOdometer;
    }

    public double getDistanceToday() {
        return distanceToday;
    }

    public void setDistanceToday(double distanceToday) {
        this.distanceToday = distanceToday;
    }

}
