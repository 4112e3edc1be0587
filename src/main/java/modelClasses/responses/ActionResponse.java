package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

/**
 * A server answer with a code and a list of items.
 */
public class ActionResponse<T> implements Serializable {

    private int code;
    private List<T> data;

    public ActionResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

}
