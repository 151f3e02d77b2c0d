/*
 * Sets up the whole app process at start. It installs Crashlytics, keeps the application as a
 * static context, and gets a GCM push registration ID when Google Play Services is available. The
 * ID is cached in the "MeUserConf" preferences together with the app's version code. A cached ID
 * counts only while that version code is unchanged. When no usable ID is cached, a background task
 * registers with GCM, sends the ID to the backend through MeUserConfRestClient, and stores it.
 */
package com.calvodex.meuserconf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.calvodex.meuserconf.utils.MeUserConfRestClient;
import com.calvodex.meuserconf.utils.PrefUtil;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import org.json.JSONObject;

public class MeUserConfApplication extends Application {
    /**
     * Set in onCreate; getContext returns null until then.
     */
    private static Context context;
    private GoogleCloudMessaging gcm;
    String regid;
    private static MeUserConfApplication meUserConfApplication;

    public static Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        MeUserConfApplication.context = context;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * An empty string means "register again". Example: an ID stored under version code 5 is
     * dropped once the app runs as version 6.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("UserConf", "Registration not found.");
            return "";
        }
        // A stored ID from another app version is not used.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("UserConf", "App version changed.");
            return "";
        }
        return registrationId;
    }
     /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Every read and write of registration state goes through this private preferences file.
        return getSharedPreferences("MeUserConf", Context.MODE_PRIVATE);
    }
    private void registerInBackground() {
        // GCM registration is a blocking network call, so it runs off the main thread. After an
        // IOException nothing is stored, so the next launch finds no ID and tries again.
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // Registration runs on every attempt, and gcm is created here if onCreate did
                    // not create it.
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend(regid);

                    // Persist the registration ID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }
    private void sendRegistrationIdToBackend(String regid){
    // The handler only calls the base onSuccess, so whether the local save happens does not depend
    // on the response.
    MeUserConfRestClient.addUser(regid, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
        }
    }, true);
}
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes to disk at once, before the ID is also handed to PrefUtil.
        editor.commit();
        new PrefUtil(context).saveGCMRegistrationId(getContext(), regId);
    }
    private boolean checkPlayServices() {
        // The method returns true only for SUCCESS. Both other branches just log and return false,
        // with no dialog shown to the user.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i("ME UserConf", "This device is supported.");
            } else {
                Log.i("ME UserConf", "This device is not supported.");
            }
            return false;
        }
        return true;
    }


    public void onCreate() {
        super.onCreate();
        // Crash reporting is installed first, so failures in the later steps are reported.
        Fabric.with(this, new Crashlytics());
        meUserConfApplication = this;
        // The static context must be set before registering, because the background task reads it.
        setContext(this);
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            if (regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i("ME UserConf", "No valid Google Play Services APK found.");
        }

    }

    public void onTerminate(){
    super.onTerminate();
        // Android calls onTerminate only in emulated process environments, never on a production
        // device.
        meUserConfApplication = null;
    }
}
