package app.support;

import android.content.Context;
import android.util.Log;

/**
 * Registro de eventos do aplicativo
 */
public class EventTracker {
    private static EventTracker instance;
    private final Context context;

    private EventTracker(Context context) {
        this.context = context;
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * No analytics server is reachable, so the event is written to the log.
     */
    public void trackEvent(String category, String action) {
        Log.i("EventTracker", context.getPackageName() + " " + category + ": " + action);
    }
}
