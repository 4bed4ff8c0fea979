// Stand-in for the crash-reporting service, which can't be had here: it starts kits and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    /**
     * Only logs; the real Fabric.with takes Kits and returns a Fabric.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
