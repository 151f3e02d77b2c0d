/*
 * Checks three web-backed screens: registration, the one-to-one session and a generic web view.
 * Each is built with string extras, and its WebView is read through ShadowWebView. Tests cover the
 * URL loaded, the title in the custom action bar, the empty texts for missing pages, the offline
 * message with Refresh, and the load-error path reached by calling onReceivedError directly. Event
 * rows are changed through DatabaseHelper before a screen is built.
 */
package com.calvodex.meuserconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvodex.meuserconf.AppTest;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Event;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Jobs 9 to 11: the registration, 1:1 session and web pages. */
public class WebPagesTest extends AppTest {

    @Test
    public void registrationLoadsTheEventsPage() {
        Activity page = page(RegistrationActivity.class, "eventID", "2003");
        assertEquals("Register", title(page));
        assertEquals("https://www.calvodex.com/register/london-2030", web(page).getLastLoadedUrl());
        // After the client callbacks for a finished load, the WebView shows and the loader hides.
        web(page).performSuccessfulPageLoadClientCallbacks();
        assertEquals(View.VISIBLE, page.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void sessionLoadsTheEventsPageOrSaysThereIsNone() {
        Activity page = page(SessionActivity.class, "eventID", "2003");
        assertEquals("1 : 1 Session", title(page));
        assertEquals("https://www.calvodex.com/one-on-one/london-2030", web(page).getLastLoadedUrl());
        web(page).performSuccessfulPageLoadClientCallbacks();
        // Unlike the registration test, this one advances main-looper time by 500 ms before
        // checking visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, page.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loader).getVisibility());

        // Event 2002 has no session page, so a message is shown in place of the page.
        assertEquals("No 1:1 session is available for this event.", text(page(SessionActivity.class, "eventID", "2002"), R.id.text));
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        Event london = helper.getEventDao().queryForEq("id", "2003").get(0);
        // Once event 2003 is marked over its message changes, and an unknown id gets the same
        // message.
        london.setIsOver(true);
        london.save(helper);
        assertEquals("1:1 sessions are not open for this event.", text(page(SessionActivity.class, "eventID", "2003"), R.id.text));
        assertEquals("1:1 sessions are not open for this event.", text(page(SessionActivity.class, "eventID", "9999"), R.id.text));
    }

    @Test
    public void webViewLoadsTheUrlUnderTheTitle() {
        Activity page = page(WebViewActivity.class, "url", "https://www.calvodex.com/blog", "title", "Blog");
        assertEquals("Blog", title(page));
        assertEquals("https://www.calvodex.com/blog", web(page).getLastLoadedUrl());
    }

    @Test
    public void noneOrNilShowsThatThereIsNoPage() {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        Event london = helper.getEventDao().queryForEq("id", "2003").get(0);
        // The literal "none" as the registration URL gives an empty text and no load.
        london.setRegistrationUrl("none");
        london.save(helper);
        Activity registration = page(RegistrationActivity.class, "eventID", "2003");
        assertEquals("Registration is not available for this event.", text(registration, R.id.empty_text));
        assertNull(web(registration).getLastLoadedUrl());

        // "nil" as the URL gives a generic error with no Refresh button.
        Activity page = page(WebViewActivity.class, "url", "nil", "title", "Blog");
        assertEquals("Something went wrong", text(page, R.id.empty_text));
        assertEquals(View.GONE, page.findViewById(R.id.refresh).getVisibility());
        assertNull(web(page).getLastLoadedUrl());
    }

    @Test
    public void offlineAndLoadErrorsShowTheirMessageAndRefreshLoadsAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so the same network can be restored below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        Activity[] pages = new Activity[3];
        shadowOf(cm).setActiveNetworkInfo(null);
        pages[0] = page(RegistrationActivity.class, "eventID", "2003");
        pages[1] = page(SessionActivity.class, "eventID", "2003");
        pages[2] = page(WebViewActivity.class, "url", "https://www.calvodex.com/blog", "title", "Blog");
        for (Activity page : pages) {
            // Offline at setup: nothing is loaded, the offline text shows, and Refresh while still
            // offline only toasts.
            assertEquals("No internet connection. Connect and tap Refresh.", text(page, R.id.empty_text));
            assertNull(web(page).getLastLoadedUrl());
            page.findViewById(R.id.refresh).performClick();
            assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
        }

        shadowOf(cm).setActiveNetworkInfo(network);
        for (Activity page : pages) {
            // Online, Refresh loads the page and hides the empty text. A load error is then
            // simulated against the loaded URL, which hides the WebView and shows Refresh again.
            page.findViewById(R.id.refresh).performClick();
            String url = web(page).getLastLoadedUrl();
            assertEquals(View.GONE, page.findViewById(R.id.empty_text).getVisibility());
            web(page).getWebViewClient().onReceivedError((WebView) page.findViewById(R.id.webView), -2, "offline", url);
            assertEquals("The page could not be loaded.", text(page, R.id.empty_text));
            assertEquals(View.VISIBLE, page.findViewById(R.id.refresh).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.webView).getVisibility());
        }
        // The session screen's Refresh reloaded the event's own page URL.
        assertEquals("https://www.calvodex.com/one-on-one/london-2030", web(pages[1]).getLastLoadedUrl());
    }

    private static Activity page(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    private static String title(Activity page) {
        // The title is read from the custom view of the AppCompat action bar, so the activity must
        // be an AppCompatActivity.
        return text(((AppCompatActivity) page).getSupportActionBar().getCustomView(), R.id.title);
    }

    private static String text(Activity page, int id) {
        // Searches the whole decor view, so views outside the content layout are found too.
        return text(page.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
