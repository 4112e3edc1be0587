package modelClasses.csv;

import java.io.Serializable;

/**
 * Result of making and sending an ELD output file: a negative error code or the action done.
 */
public class ELDDataFileResponse implements Serializable {

    private int response;

    public ELDDataFileResponse() {
    }

    public ELDDataFileResponse(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

}
