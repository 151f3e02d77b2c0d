/*
 * Shows an event's web page inside a WebView, or an offline message with a refresh link when there
 * is no connection. onCreateView looks up the event in the hosting BaseActivity by the "eventID"
 * argument and passes its registration url to createPage; SessionFragment calls createPage with a
 * different url. createPage stores the url, wires the views, and then either calls showPage or
 * shows the offline text. InnerWebViewClient switches between the loader, the page and the error
 * text as each load runs. The lifecycle methods pass pause and resume on to the WebView and
 * destroy it along with the view.
 */
package com.calvodex.meuserconf.Fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.BaseActivity;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

/**
 * The Register tab of AgendaActivity: the event's registration page in a WebView, as
 * RegistrationActivity shows it. The arguments carry the event's "eventID". SessionFragment shows
 * its page the same way.
 */
public class RegisterFragment extends Fragment {

    /**
     * Set by createPage and nulled in onDestroyView, so the lifecycle methods check it before use.
     */
    private WebView webView;
    private View loadingView;
    private MeUserConfTextView text, refresh;
    /**
     * Written by createPage before showPage reads it; every refresh tap loads this same url again.
     */
    private String pageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BaseActivity and the fragment must have arguments, or this line
        // throws.
        Event event = ((BaseActivity) getActivity()).getEvent(getArguments().getString("eventID"));
        return createPage(inflater, container, event.getRegistrationUrl());
    }

    /**
     * The page at url in the WebView, or the offline message with refresh.
     */
    protected View createPage(LayoutInflater inflater, ViewGroup container, String url) {
        View rootView = inflater.inflate(R.layout.activity_webview, container, false);
        final BaseActivity activity = (BaseActivity) getActivity();
        pageUrl = url;

        text = (MeUserConfTextView) rootView.findViewById(R.id.empty_text);
        refresh = (MeUserConfTextView) rootView.findViewById(R.id.refresh);
        loadingView = rootView.findViewById(R.id.loader);
        webView = (WebView) rootView.findViewById(R.id.webView);
        // The client is set before any loadUrl, so even the first load drives the loader and error
        // views.
        webView.setWebViewClient(new InnerWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.BLACK);

        // When offline, nothing is loaded; only the text and the refresh link are shown until a
        // tap finds a connection.
        if (activity.isOnline()) {
            showPage();
        } else {
            text.setText(getResources().getString(R.string.no_net_cnx_session));
            text.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
        }

        // The listener is attached in both branches because onReceivedError also shows refresh, so
        // retrying after a failed load comes through here too.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.isOnline()) {
                    refresh.setVisibility(View.GONE);
                    showPage();
                } else {
                    // The views stay as they are, so the user can tap again.
                    Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    /**
     * "none" and "nil" (or no url at all) mark events without a registration page.
     */
    private void showPage() {
        if (pageUrl == null || pageUrl.equals("none") || pageUrl.equals("nil")) {
            text.setText(getResources().getString(R.string.no_registration_page));
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
            // Blanks the previously shown page before the new load starts.
            webView.clearView();
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Nulling the field after destroy makes onPause and onResume skip it; a new
            // onCreateView builds a fresh WebView through createPage.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Keeps links in this WebView and switches between the loader, the page and the error views.
     */
    private class InnerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same view and returning true keeps navigation in the app,
            // and each navigation fires onPageStarted again.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hiding the text here also clears an earlier error message, so onPageFinished can
            // show the page once the retry succeeds.
            loadingView.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            refresh.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page stays hidden when onReceivedError has put up the error text.
            if (text.getVisibility() != View.VISIBLE)
                view.setVisibility(View.VISIBLE);
            // The loader is hidden whether or not the load failed.
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            text.setText(getResources().getString(R.string.wrong_session));
            text.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
            // The red background stays on this text view, including for later offline or no-page
            // messages in the same view.
            text.setBackgroundColor(getResources().getColor(R.color.errorDullRed));
            view.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }
}
