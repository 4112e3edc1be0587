package modelClasses;

import java.io.Serializable;

/**
 * Extra information that may go with an event in the upload queue.
 */
public class EventInformation implements Serializable {


    public EventInformation() {
    }

}
