package bussinessLogic.rulesets;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;

import utils.MySingleton;
import utils.Utils;

/**
 * Last step after a duty status change is processed and stored.
 */
public final class EventEndPoint {

    private static final String TAG = EventEndPoint.class.getSimpleName();

    private EventEndPoint() {
    }

    /**
     * When the change is the active driver's, the home-screen widget gets the new used hours at
     * once instead of at the next refresh of the home screen.
     */
    public static void ProcessEndPoint(Event curEvent, Event lastStatus, Driver curUserObject, DriverAcum curDriverAcum) {
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            if (curDriverAcum != null && curUserObject != null && activeDriver != null &&
                    activeDriver.getHosDriverId() == curUserObject.getHosDriverId()) {
                MySingleton.WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
                widgetStatus.setCurrentAmountDriving(curDriverAcum.getDrvShiftAcum());
                widgetStatus.setCurrentAmountShift(curDriverAcum.getOnShiftAcum());
                widgetStatus.setCurrentAmountCycle(curDriverAcum.getOnCycleAcum());
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".ProcessEndPoint: " + ex.getMessage());
        }
    }
}
