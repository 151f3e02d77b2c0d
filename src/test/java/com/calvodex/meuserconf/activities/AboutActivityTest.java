package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

public class AboutActivityTest extends AppTest {

    @Test
    public void showsVersionAndCopyrightAndItsRowsOpenThePrivacyAndEulaPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 2.0.4", text(about, R.id.versionText));
        // The expected year is read at run time, so the text matches in any year.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " CalvoDex. All rights reserved.",
                text(about, R.id.copyrightText));

        about.findViewById(R.id.privacyPolicyContainer).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getBooleanExtra("privacyPolicy", false));

        // The row with id emailContainer is the one that opens the licence page.
        about.findViewById(R.id.emailContainer).performClick();
        Intent eula = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), eula.getComponent().getClassName());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, eula).setup().get();
        assertEquals("End User License Agreement", title(page));
        assertEquals("https://www.calvodex.com/eula.html", url(page));
    }

    @Test
    public void pagesAreRemoteOnlineAndTheBundledCopiesOffline() throws Exception {
        PrivacyPolicyActivity privacy = page("privacyPolicy");
        assertEquals("Privacy Policy", title(privacy));
        assertEquals("https://www.calvodex.com/privacy.html", url(privacy));

        // Clearing the active network makes the activity pick the bundled assets.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        String[][] pages = {{"eula", "CalvoDex - End User License Agreement.html"}, {"privacyPolicy", "CalvoDex Privacy Policy.html"}};
        for (String[] page : pages) {
            assertEquals("file:///android_asset/webpage_resources/" + page[1], url(page(page[0])));
            // AssetManager.open throws IOException when the file is missing, which fails the test.
            RuntimeEnvironment.getApplication().getAssets().open("webpage_resources/" + page[1]).close();
        }
    }

    private static PrivacyPolicyActivity page(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class).putExtra(extra, true);
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
    }

    private static String url(PrivacyPolicyActivity page) {
        // Robolectric's WebView loads nothing; its shadow only records the last URL passed to it.
        return shadowOf((WebView) page.findViewById(R.id.privacyWebView)).getLastLoadedUrl();
    }

    private static String title(PrivacyPolicyActivity page) {
        // The title is a TextView inside the action bar's custom view, not the action bar's own
        // title.
        return ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }
}
