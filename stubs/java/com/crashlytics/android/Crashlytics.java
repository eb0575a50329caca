// Stand-in for Crashlytics (remote crash reporting): a Fabric kit that does nothing but exist.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
