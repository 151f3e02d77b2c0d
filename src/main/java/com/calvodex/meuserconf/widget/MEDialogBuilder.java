package com.calvodex.meuserconf.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The builder for the app's dialogs.
 */
public class MEDialogBuilder extends AlertDialog.Builder {

    public MEDialogBuilder(Context context) {
        super(context);
    }
}
