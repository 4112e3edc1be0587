/*
 * Serializable bean holding one driver's identifier, user name and first and last names, read and
 * written only through its accessors. A new instance has id 0 and null names until the setters
 * run.
 */
package modelClasses;

import java.io.Serializable;

/**
 * A driver that may be picked as co-driver on this device.
 */
public class CoDriverReport implements Serializable {

    /**
     * A primitive, so it reads 0 when never set.
     */
    private int hosDriverId;
    private String hosUserName;
    private String firstName;
    private String lastName;

    /**
     * Names stay null here, so anything joining first and last name must allow for null.
     */
    public CoDriverReport() {
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public String getHosUserName() {
        return hosUserName;
    }

    public void setHosUserName(String hosUserName) {
        this.hosUserName = hosUserName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

}
