package com.calvodex.meuserconf.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calvodex.meuserconf.services.GcmIntentService;

/**
 * Sends an incoming push intent, with its extras, on to GcmIntentService, holding a wake lock until
 * the service releases it. It also sends the local "notification" broadcast, so open screens sync
 * their notifications.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notification"));
    }
}
