/*
 * Collects an application context and an array of kit objects through a Builder. start then stores
 * the built launcher in a static field. This code only holds the kits and never calls them.
 */
package app.support;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Inicializador dos kits do aplicativo
 */
public class KitLauncher {
    private static KitLauncher started;
    private final Context context;
    private final List<Object> kits;

    private KitLauncher(Builder builder) {
        this.context = builder.context;
        // Arrays.asList wraps the builder's array, so the list has a fixed size and reflects any
        // later writes to that array.
        this.kits = Arrays.asList(builder.kits);
    }

    /**
     * Keeps the launcher, with its kits, as the started one.
     */
    public static synchronized void start(KitLauncher launcher) {
        started = launcher;
    }

    public static class Builder {
        private final Context context;
        private Object[] kits = new Object[0];

        public Builder(Context context) {
            // Keeping the application context means the static launcher never holds on to an
            // activity.
            this.context = context.getApplicationContext();
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public KitLauncher build() {
            return new KitLauncher(this);
        }
    }
}
