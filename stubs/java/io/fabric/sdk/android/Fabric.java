// Stand-in for Fabric (crash reporting set-up), which is no longer published: with() starts
// nothing and only lets the app's start-up code run.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
