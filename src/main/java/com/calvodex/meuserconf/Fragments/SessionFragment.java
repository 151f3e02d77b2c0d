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
 * The 1:1 Session tab of AgendaActivity: the event's one-to-one session page in a WebView, or the
 * unregistered layout when the event is over or has no session page, as SessionActivity does. The
 * arguments carry the event's "eventID".
 */
public class SessionFragment extends Fragment {

    private WebView webView;
    private View loadingView;
    private MeUserConfTextView text, refresh;
    private String sessionUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final BaseActivity activity = (BaseActivity) getActivity();
        Event event = activity.getEvent(getArguments().getString("eventID"));
        sessionUrl = event.getOne_one_session_url();

        if (event.isOver()) {
            return inflater.inflate(R.layout.activity_unregister_call, container, false);
        }
        if (sessionUrl == null || sessionUrl.isEmpty()) {
            View rootView = inflater.inflate(R.layout.activity_unregister_call, container, false);
            ((MeUserConfTextView) rootView.findViewById(R.id.text)).setText(R.string.no_one_on_one_session_available);
            return rootView;
        }

        View rootView = inflater.inflate(R.layout.activity_webview, container, false);
        text = (MeUserConfTextView) rootView.findViewById(R.id.empty_text);
        refresh = (MeUserConfTextView) rootView.findViewById(R.id.refresh);
        loadingView = rootView.findViewById(R.id.loader);
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setWebViewClient(new InnerWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.BLACK);

        if (activity.isOnline()) {
            webView.loadUrl(sessionUrl);
        } else {
            text.setText(getResources().getString(R.string.no_net_cnx_session));
            text.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
        }

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isOnline()) {
                    text.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                    webView.clearView();
                    webView.loadUrl(sessionUrl);
                } else {
                    Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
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
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            refresh.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            text.setText(getResources().getString(R.string.wrong_session));
            text.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
            text.setBackgroundColor(getResources().getColor(R.color.errorDullRed));
            view.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }
}
