package modelClasses;

import java.io.Serializable;

/**
 * The driver's home terminal, as shown on the profile screen and the DVIR PDF.
 */
public class HomeBase implements Serializable {

    private String homeBaseName = "";
    private String homeBaseAddress = "";

    public HomeBase() {
    }

    public String getHomeBaseName() {
        return homeBaseName;
    }

    public void setHomeBaseName(String homeBaseName) {
        this.homeBaseName = homeBaseName;
    }

    public String getHomeBaseAddress() {
        return homeBaseAddress;
    }

    public void setHomeBaseAddress(String homeBaseAddress) {
        this.homeBaseAddress = homeBaseAddress;
    }

}
