package unnamed;

/** The error of a finder or config request: a code, a title and a message (a format with the app name as its argument). */
public class FinderResult {

    private final Integer code;
    private final String title;
    private final String message;

    public FinderResult(Integer code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    /** The error shown when the server can't be reached (code 1009 is replaced by it). */
    public static FinderResult defaultError() {
        return new FinderResult(-1, "Connection Problem", "%s could not connect to the server. Please check your connection and try again.");
    }

    /** The error shown when the device has no network. */
    public static FinderResult networkUnavailable() {
        return new FinderResult(-1009, "No Connection", "You don't appear to be connected to the internet. Please check your connection and try again.");
    }

    /** The error shown when the device has no network (the basket's name for it; its message is a format). */
    public static FinderResult noNetworkError() {
        return new FinderResult(1009, "No Connection", "%s needs a network connection. Please check your connection and try again.");
    }

    public Integer getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
