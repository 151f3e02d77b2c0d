/*
 * Shows a fixed layout with the action bar hidden; if hiding the bar fails, the exception is only
 * printed.
 */
package com.calvodex.meuserconf.activities;

import android.os.Bundle;

public class ProgressDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(2131361878);

        try {
            getSupportActionBar().hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

}
