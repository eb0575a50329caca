// Stand-in for Fabric (remote crash reporting): Fabric.with only logs which kits were started; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric();
        if (kits != null) {
            for (Kit kit : kits) {
                Log.i("Fabric", "Started kit " + (kit == null ? "null" : kit.getClass().getSimpleName()));
            }
        }
        return instance;
    }
}
