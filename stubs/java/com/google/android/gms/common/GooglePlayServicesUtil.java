// Stand-in for Google Play services' GooglePlayServicesUtil, which is not on Maven Central: only
// the members the app calls. Play services always count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
