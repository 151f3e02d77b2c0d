/*
 * Opens the URL passed in the "url" extra inside a WebView, with the action bar title taken from
 * the "title" extra. onCreate loads the page only when online and when the URL is neither of the
 * placeholder values "none" or "nil"; otherwise it shows an error text. The inner WebViewClient
 * and the refresh listener share the text, refresh, loader and web view fields to switch between
 * states. The lifecycle methods pass pause, resume and destroy to the WebView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

public class WebViewActivity extends BaseActivity {


    private WebView mWebView;
    private View loadingView;
    MeUserConfTextView text;
    MeUserConfTextView refresh;
    private boolean mIsWebViewAvailable;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first because every field below is looked up in it.
        setContentView(R.layout.activity_webview);
        setActionBar();
        text=(MeUserConfTextView)findViewById(R.id.empty_text);
        refresh=(MeUserConfTextView)findViewById(R.id.refresh);
        // The extra is read without a default. Because the checks below call equals on url, the
        // "url" extra must be present.
        url=getIntent().getExtras().getString("url");
            if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = (WebView) findViewById(R.id.webView);
        loadingView = findViewById(R.id.loader);
        mWebView.setWebViewClient(new InnerWebViewClient());
        if (isOnline()) {
            // For example, url "nil" while online shows "Something went wrong" without the refresh
            // button. Any offline start shows the no-network text and refresh, whatever the url.
            if (!url.equals("none") && !url.equals("nil"))
                mWebView.loadUrl(url);
            else {
                text.setText("Something went wrong");
                text.setVisibility(View.VISIBLE);
            }
        }
        else {
            text.setText(getResources().getString(R.string.no_net_cnx_session));
            text.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
        }
        mIsWebViewAvailable = true;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.BLACK);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    // For a placeholder URL, the retry hides refresh and leaves only the message,
                    // since url never changes and a retry would give the same result.
                    if (!url.equals("none") && !url.equals("nil")) {
                        text.setVisibility(View.GONE);
                        refresh.setVisibility(View.GONE);
                        mWebView.clearView();
                        mWebView.loadUrl(url);
                    }
                    else {
                        text.setText("Something went wrong");
                        text.setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.GONE);
                    }
                }
                else
                    Toast.makeText(WebViewActivity.this,"No Internet Connection.",Toast.LENGTH_SHORT).show();
            }
        });

    }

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
        // getStringExtra returns null when "title" is absent, and TextView then shows an empty
        // title.
        title.setText(getIntent().getStringExtra("title"));
        getSupportActionBar().setCustomView(customView);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);

    }

    /**
     * Keeps navigation inside the WebView and switches between
     * the loader, the page and the error views.
     */
    private class InnerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true after loading the URL in this view keeps link navigation inside the
            // screen.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start hides both the page and the error views until the load ends.
            loadingView.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            refresh.setVisibility(View.GONE);
            view.setVisibility (View.GONE);
        }

        @Override
        public void onPageFinished (WebView view, String url) {
            // The page is revealed as soon as it finishes, with no delay. The visibility check
            // still keeps it hidden after an error.
            super.onPageFinished(view, url);
                // The page stays hidden when onReceivedError has put up the error text.
                if (text.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error text gets a red background and the refresh button, which retries the same
            // url.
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
        // No null check is needed because onCreate always assigns mWebView. Only onDestroy nulls
        // it, and that happens after the last pause.
        mWebView.onPause();
    }


    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed and the field cleared before super.onDestroy.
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
        // A connecting network counts as online; with no active network the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
