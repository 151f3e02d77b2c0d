/*
 * Shows one notification's text full-screen, with its subject as the action bar title, both read
 * from the launching intent's extras. The isHtml extra picks the rendering: HTML with tappable
 * anchors, or plain text with detected links. The up button and finish both leave with a
 * slide-back transition.
 */
package com.calvodex.meuserconf.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

public class NotificationSubjectActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_subject);

        setActionBar();

        MeUserConfTextView messageTV = (MeUserConfTextView)findViewById(R.id.messageTV);
        // getBoolean gives false when isHtml is absent, so plain text is the default rendering.
        if (getIntent().getExtras().getBoolean("isHtml")) {
            messageTV.setText(Html.fromHtml(getIntent().getExtras().getString("notificationMessage")));
            // Without this movement method the anchor spans from the HTML would be shown but would
            // not respond to taps.
            messageTV.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            messageTV.setText(getIntent().getExtras().getString("notificationMessage"));
            // Marks web addresses, emails and phone numbers. Only here: it drops the HTML's links.
            Linkify.addLinks(messageTV, Linkify.ALL);
        }
        messageTV.setVisibility(View.VISIBLE);
    }

    private void setActionBar() {
        Drawable upArrow =  getResources().getDrawable(R.drawable.ic_arrow_back_white_24px);
        if (upArrow != null) {
            upArrow.setColorFilter(getResources().getColor(R.color.ic_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View customTitleView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        MeUserConfTextView titleTV = (MeUserConfTextView)customTitleView.findViewById(R.id.title);
        // getStringExtra gives null when the subject extra is missing, which leaves the title
        // empty.
        titleTV.setText(getIntent().getStringExtra("notificationSubject"));
        getSupportActionBar().setCustomView(customTitleView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        // Home finishes directly and reports the item handled; any other item goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so this slide-back pair replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_in_left_back, R.anim.slide_out_right_back);
    }

}
