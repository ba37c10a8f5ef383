package unnamed;

import android.content.Context;
import android.util.Log;

/** Screen and event tracking. No analytics service is set up for this app, so it writes to the log. */
public class Analytics {

    private static Analytics instance;

    public static void init(Context context) {
        instance = new Analytics();
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackScreen(String name) {
        Log.i("TXD/Analytics", "screen " + name);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i("TXD/Analytics", "event " + category + "/" + action + "/" + label);
    }

    public void trackEvent(String category, String action, String label, long value) {
        Log.i("TXD/Analytics", "event " + category + "/" + action + "/" + label + "/" + value);
    }
}
