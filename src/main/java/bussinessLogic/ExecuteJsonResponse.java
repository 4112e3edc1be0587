package bussinessLogic;

/**
 * Answer of the server to ExecuteJson (one queued transfer), read from its JSON: code 1 means the
 * transfer was applied; message is the server's text.
 */
public class ExecuteJsonResponse {

    private int code;
    private String message;

    public ExecuteJsonResponse() {
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
