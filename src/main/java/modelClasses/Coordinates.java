package modelClasses;

import java.io.Serializable;

/**
 * A point of the logbook chart, in view pixels.
 */
public class Coordinates implements Serializable {

    public float x;
    public float y;


    public Coordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

}
