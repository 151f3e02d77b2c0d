/*
 * Shows an event's one-on-one session page in a WebView, or a fallback layout when the event is
 * missing, over, or has no session URL. onCreate builds the action bar, loads the event through
 * the database helper inherited from BaseActivity, then picks one of three layouts. Only the
 * WebView layout assigns the text, refresh and web view fields. The inner WebViewClient and the
 * refresh listener share those fields to switch between the loader, the page and the error views.
 * The lifecycle overrides pass pause, resume and destroy to the WebView only when one was created.
 */
package com.calvodex.meuserconf.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import java.sql.SQLException;

public class SessionActivity extends BaseActivity {


    private WebView mWebView;
    private Event event;
    private View loadingView;
    MeUserConfTextView text;
    MeUserConfTextView refresh;
    private boolean mIsWebViewAvailable;

    /**
     * Replaces the default title with an inflated custom view that carries a fixed title. SRC_ATOP
     * tints only the back arrow's drawn pixels white and leaves its transparent area alone.
     */
    private void setActionBar() {
        Drawable back= getResources().getDrawable(R.drawable.material_ic_menu_arrow_back_24dp);
        if (back != null) {
            back.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primaryColor)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.custom_action_bar, null);
        TextView title= (TextView) customView.findViewById(R.id.title);
        title.setText("1 : 1 Session");
        getSupportActionBar().setCustomView(customView);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade pair replaces the default exit animation.
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
        try {
            // Looks the event up by the "eventID" extra. A failed or empty lookup leaves event null, which
            // sends the screen to the fallback layout below.
            event=getHelper().getEventDao().queryForEq("ID",getIntent().getExtras().getString("eventID")).get(0);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // There are three outcomes. An event that is found, not over and has a non-empty URL gets
        // the WebView. A found event with no URL gets the unregister layout with a no-session
        // message. A missing or finished event gets the same layout with its default text.
        if (event != null && !event.isOver()){
            if (event.getOne_one_session_url()!=null && !event.getOne_one_session_url().isEmpty()) {
                setContentView(R.layout.activity_webview);
                text=(MeUserConfTextView)findViewById(R.id.empty_text);
               refresh=(MeUserConfTextView)findViewById(R.id.refresh);
                // The field starts null in a new instance, so a first onCreate destroys nothing
                // here.
                if (mWebView != null) {
                    mWebView.destroy();
                }
                mWebView = (WebView) findViewById(R.id.webView);
                loadingView = findViewById(R.id.loader);
                // The client is attached before loadUrl so that the first page's start, finish and
                // error callbacks reach InnerWebViewClient.
                mWebView.setWebViewClient(new InnerWebViewClient());
                // When offline at start, no load is attempted. The no-network message and refresh
                // button stay up until the user taps refresh while connected.
                if (isOnline()) {
                        mWebView.loadUrl(event.getOne_one_session_url());
                }
                else {
                    text.setText(getResources().getString(R.string.no_net_cnx_session));
                    text.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.VISIBLE);
                }
                mIsWebViewAvailable = true;
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setBackgroundColor(Color.BLACK);
                // Refresh retries the same session URL only when online; otherwise it shows a
                // toast and leaves the error views as they are. clearView blanks the old content
                // before the reload.
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOnline()) {
                            text.setVisibility(View.GONE);
                            refresh.setVisibility(View.GONE);
                            mWebView.clearView();
                            mWebView.loadUrl(event.getOne_one_session_url());
                        }
                        else
                            Toast.makeText(SessionActivity.this,"No Internet Connection.",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else {
                setContentView(R.layout.activity_unregister_call);
                ((MeUserConfTextView) findViewById(R.id.text)).setText(R.string.no_one_on_one_session_available);
            }
        }
        else {
            setContentView(R.layout.activity_unregister_call);
        }
    }


    /**
     * Keeps navigation inside the WebView and switches between
     * the loader, the page and the error views.
     */
    private class InnerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true keeps every followed link inside this
            // WebView rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, including link loads, hides both the page and any error message
            // behind the loader.
            loadingView.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            refresh.setVisibility(View.GONE);
            view.setVisibility (View.GONE);
        }

        /**
         * Shows the page and hides the loader after a short delay.
         */
        @Override
        public void onPageFinished (WebView view, String url) {
            super.onPageFinished(view, url);
            Handler handler = new Handler();
            // The page is revealed 500 ms after it finishes. The text-visibility check inside
            // keeps it hidden if onReceivedError ran first.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The page stays hidden when onReceivedError has put up the error text.
                    if (text.getVisibility() != View.VISIBLE)
                        view.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            }, 500);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error shows the session error text on a red background with the refresh button,
            // and hides both the page and the loader.
            text.setText(getResources().getString(R.string.wrong_session));
            text.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
            text.setBackgroundColor(getResources().getColor(R.color.errorDullRed));
            view.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // This is null-guarded because only the session-URL branch of onCreate creates mWebView.
        // onResume below calls the WebView before super.onResume for the same reason.
        if (mWebView != null) {
            mWebView.onPause();
        }
    }


    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The field is cleared after destroy so that any later lifecycle call sees null and
            // skips the WebView.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, so a load may still fail and reach
        // onReceivedError. The method returns false when there is no active network.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
