/*
 * Measures one interval with SystemClock.elapsedRealtime and logs it at verbose level under the
 * tag as "name: Nms". Logging is checked once at construction; when it is off, start and stop do
 * nothing.
 */
package app.support;

import android.os.SystemClock;
import android.util.Log;

/**
 * Controlador de tempo decorrido
 */
public class StopWatch {
    private final String name;
    private final String tag;
    private final boolean loggingDisabled;
    private long startTime;
    private long elapsedMillis;

    public StopWatch(String name, String tag) {
        this.name = name;
        this.tag = tag;
        this.loggingDisabled = !Log.isLoggable(tag, Log.VERBOSE);
    }

    private void logElapsed() {
        Log.v(tag, name + ": " + elapsedMillis + "ms");
    }

    public synchronized void start() {
        if (!loggingDisabled) {
            startTime = SystemClock.elapsedRealtime();
            elapsedMillis = 0;
        }
    }

    public synchronized void stop() {
        // The zero check makes stop log once per start; a repeated stop is ignored until start
        // clears elapsedMillis.
        if (!loggingDisabled && elapsedMillis == 0) {
            elapsedMillis = SystemClock.elapsedRealtime() - startTime;
            logElapsed();
        }
    }

}
