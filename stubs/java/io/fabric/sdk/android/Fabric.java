// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the Fabric SDK, not served here): it keeps the
// kits it was built with, so that Answers.getInstance() finds the Answers kit set up by Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        singleton = fabric;
        return fabric;
    }

    /**
     * The kit of the given class that the running Fabric was built with, or null when there is none.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (kitClass.isInstance(kit)) {
                    return kitClass.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {

        private final Context context;
        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            if (debuggable) {
                for (Kit kit : kits) {
                    Log.d(TAG, "Kit " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
                }
            }
            return new Fabric(kits);
        }
    }
}
