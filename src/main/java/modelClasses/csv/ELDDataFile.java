/*
 * Bundles everything needed to build and route one ELD output file into a single object. The
 * twelve-argument constructor fills every field in declaration order. Unlike the other model
 * classes here, it does not implement Serializable, and it holds LineChart view objects from the
 * MPAndroidChart library. All values are stored by reference as given and are not copied or
 * checked.
 */
package modelClasses.csv;

import com.github.mikephil.charting.charts.LineChart;
import java.util.Date;
import modelClasses.Driver;
import modelClasses.HosClient;

/**
 * What to put in an ELD output file and where to send it: the action, carrier, driver, unidentified driver,
 * comment, period, the log charts, the miles driven, whether it goes to the FMCSA service, and the e-mail.
 */
public class ELDDataFile {

    /**
     * An int code with no range check here.
     */
    private int action;
    private HosClient hosClient;
    private Driver driver;
    /**
     * A second Driver object kept apart from driver. It may be null when there is no unidentified
     * driving to include.
     */
    private Driver unidentifiedDriver;
    private String comment;
    /**
     * startDate and endDate are kept as the caller's Date objects, not copies, so changing those
     * Date objects later changes this file's period too. Nothing checks that start comes before
     * end.
     */
    private Date startDate;
    private Date endDate;
    /**
     * chart and chartUnidentified are live chart objects that the caller passes in, one for the
     * driver and one for the unidentified driver.
     */
    private LineChart chart;
    private LineChart chartUnidentified;
    private double miles;
    /**
     * Defaults to false with the empty constructor.
     */
    private boolean sendToFMCSA;
    private String email;

    public ELDDataFile() {
    }

    /**
     * Argument order matches field order, so passing driver and unidentifiedDriver in swapped
     * positions compiles silently, since both are Driver.
     */
    public ELDDataFile(int action, HosClient hosClient, Driver driver, Driver unidentifiedDriver, String comment, Date startDate,
                       Date endDate, LineChart chart, LineChart chartUnidentified, double miles, boolean sendToFMCSA, String email) {
        this.action = action;
        this.hosClient = hosClient;
        this.driver = driver;
        this.unidentifiedDriver = unidentifiedDriver;
        this.comment = comment;
        this.startDate = startDate;
        this.endDate = endDate;
        this.chart = chart;
        this.chartUnidentified = chartUnidentified;
        this.miles = miles;
        this.sendToFMCSA = sendToFMCSA;
        this.email = email;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public HosClient getHosClient() {
        return hosClient;
    }

    public void setHosClient(HosClient hosClient) {
        this.hosClient = hosClient;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Driver getUnidentifiedDriver() {
        return unidentifiedDriver;
    }

    public void setUnidentifiedDriver(Driver unidentifiedDriver) {
        this.unidentifiedDriver = unidentifiedDriver;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public LineChart getChart() {
        return chart;
    }

    public void setChart(LineChart chart) {
        this.chart = chart;
    }

    public LineChart getChartUnidentified() {
        return chartUnidentified;
    }

    public void setChartUnidentified(LineChart chartUnidentified) {
        this.chartUnidentified = chartUnidentified;
    }

    public double getMiles() {
        return miles;
    }

    public void setMiles(double miles) {
        this.miles = miles;
    }

    public boolean isSendToFMCSA() {
        return sendToFMCSA;
    }

    public void setSendToFMCSA(boolean sendToFMCSA) {
        this.sendToFMCSA = sendToFMCSA;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
