package com.calvodex.meuserconf.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import java.util.Calendar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private MeUserConfTextView versionText;
    private MeUserConfTextView copyrightText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        LinearLayout emailContainer = (LinearLayout) findViewById(R.id.emailContainer);
        emailContainer.setOnClickListener(this);
        LinearLayout privacyPolicyContainer = (LinearLayout) findViewById(R.id.privacyPolicyContainer);
        privacyPolicyContainer.setOnClickListener(this);
        versionText = (MeUserConfTextView) findViewById(R.id.versionText);
        copyrightText = (MeUserConfTextView) findViewById(R.id.copyrightText);
        Calendar calendar = Calendar.getInstance();
        String copyright = getResources().getString(R.string.copyright,calendar.get(Calendar.YEAR));
        copyrightText.setText(copyright);
        versionText.setText(getString(R.string.versionText)+" 2.0.4");
        setActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item, which shows the close icon set in setActionBar, is handled.
        // Returning true marks every item as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both registered rows start the same PrivacyPolicyActivity, and the only difference
        // between the two launches is the extra key, "privacyPolicy" or "eula". Any other clicked
        // view finishes the screen.
        switch (v.getId()) {
            case R.id.privacyPolicyContainer:
                Intent intent = new Intent(AboutActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("privacyPolicy", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_to_left);
                break;
            case R.id.emailContainer:
                intent = new Intent(AboutActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("eula", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_to_left);
                break;
            default:
                finish();
        }

    }

    @Override
    public void finish() {
        // The transition is set after super.finish so that every exit path plays the same
        // slide-right animation.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_to_right);
    }

    /**
     * Showing the About title and a close icon in action bar
     */

    private void setActionBar() {
        // The icon is tinted with the title color using SRC_ATOP, which keeps the icon's shape and
        // alpha. The null check skips tinting if the drawable could not be loaded.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black);
        if (upArrow != null) {
            upArrow.setColorFilter(getResources().getColor(R.color.actionbar_title_color), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background_color)));
        // The custom view is enabled and the default title is hidden, so only the centered title
        // inflated below appears.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(AboutActivity.this);
        View v = inflater.inflate(R.layout.title_centered_textview, null);
        ((MeUserConfTextView) v.findViewById(R.id.title)).setText("About");
        getSupportActionBar().setCustomView(v);
    }


}
