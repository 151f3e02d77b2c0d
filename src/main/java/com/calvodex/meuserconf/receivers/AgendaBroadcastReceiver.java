/*
 * Passes an incoming broadcast on to PersonalAgendaService, starting it while a wake lock is held,
 * then reports success back to the sender.
 */
package com.calvodex.meuserconf.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calvodex.meuserconf.services.PersonalAgendaService;

public class AgendaBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // setComponent changes the received intent itself, so its action and extras reach the
        // service unchanged.
        Intent myIntent = intent.setComponent(new ComponentName(context.getPackageName(),
                PersonalAgendaService.class.getName()));
        startWakefulService(context, myIntent);
        setResultCode(Activity.RESULT_OK);
    }
}
