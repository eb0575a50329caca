// Stand-in for Fabric: base class of a kit (e.g. Crashlytics) passed to Fabric.with; no behaviour here.
package io.fabric.sdk.android;

public abstract class Kit {
}
