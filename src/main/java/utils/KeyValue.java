package utils;

/**
 * An id with the text shown for it in pickers; the text is also what toString gives, so list
 * adapters show it.
 */
public class KeyValue {

    private int id;
    private String value;

    public KeyValue(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
