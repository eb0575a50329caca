// Stand-in for Crashlytics NDK (native crash reporting): a Fabric kit that does nothing but exist.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
    public CrashlyticsNdk() {
    }
}
