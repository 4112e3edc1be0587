package modelClasses;

import java.io.Serializable;

/**
 * Whether a firmware upgrade of the engine module is available (1) and how many times it was offered.
 */
public class ECMLinkUpgrade implements Serializable {

    private int upgradeAvailable;
    private int numberTries;

    public ECMLinkUpgrade() {
    }

    public int getUpgradeAvailable() {
        return upgradeAvailable;
    }

    public void setUpgradeAvailable(int upgradeAvailable) {
        this.upgradeAvailable = upgradeAvailable;
    }

    public int getNumberTries() {
        return numberTries;
    }

    public void setNumberTries(int numberTries) {
        this.numberTries = numberTries;
    }

}
