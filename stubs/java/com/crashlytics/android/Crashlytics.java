// Stand-in for the Crashlytics kit (crash reporting), which is no longer published: it reports
// nothing and only lets the app pass it to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
