/*
 * Shows an event's registration page in a WebView. The event is found by the "eventID" extra, and
 * its registration URL is loaded when the device is online and the URL is not "none" or "nil". A
 * message text and a refresh view report three cases: offline, no registration page, and a load
 * error. Refresh checks the network again and retries. InnerWebViewClient keeps links inside the
 * WebView and swaps the loading view, the message and the page as loading runs. The lifecycle
 * methods forward pause and resume to the WebView and destroy it at the end.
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
import android.support.design.R;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import java.sql.SQLException;

public class RegistrationActivity extends BaseActivity {

	private WebView mWebView;
	private View registerLoadingView;
	MeUserConfTextView text, refresh;
	private boolean mIsWebViewAvailable;
	String registrationUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(2131361880);

		setActionBar();

		text = (MeUserConfTextView) findViewById(2131230907);
		refresh = (MeUserConfTextView) findViewById(2131230935);

		Event event = null;

		try {
			// queryForEq returns every row whose "ID" column equals the extra, and the first one
			// is taken.
			event = getHelper().getEventDao().queryForEq("ID",
						getIntent().getExtras().getString("eventID"))
						.get(0);
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}

		registrationUrl = event.getRegistrationUrl();

		if (mWebView != null) {
			mWebView.destroy();
		}

		mWebView = (WebView) findViewById(2131231038);
		registerLoadingView = findViewById(2131230939);

		mWebView.setWebViewClient(new InnerWebViewClient());

		if (isOnline())
		{
			// "none" and "nil" mark events without a registration page
			if (registrationUrl.equals("none") || registrationUrl.equals("nil")) {
				text.setText(getResources().getString(2131624024));
				text.setVisibility(View.VISIBLE);
			}
			else
				mWebView.loadUrl(registrationUrl);
		}
		else {
			// Offline shows both the message and the refresh view, so the user can retry once
			// connected.
			text.setText(getResources().getString(2131624022));
			text.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.VISIBLE);
		}
		mIsWebViewAvailable = true;

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.BLACK);

		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A "none" or "nil" URL hides refresh, since retrying cannot produce a page.
				// Otherwise the messages are hidden and the URL is loaded again.
				if (isOnline()) {
					if (registrationUrl.equals("none") || registrationUrl.equals("nil")) {
						text.setText(getResources().getString(2131624024));
						text.setVisibility(View.VISIBLE);
						refresh.setVisibility(View.GONE);
					}
					else {
						text.setVisibility(View.GONE);
						refresh.setVisibility(View.GONE);
						mWebView.clearView();
						mWebView.loadUrl(registrationUrl);
					}

				}
				else {
					Toast.makeText(RegistrationActivity.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	private void setActionBar() {

		Drawable indicator = getResources().getDrawable(
				2131165328);

		if (indicator != null) {
			indicator.setColorFilter(getResources()
					.getColor(2131034145), PorterDuff.Mode.SRC_ATOP);

			getSupportActionBar().setHomeAsUpIndicator(indicator);
		}

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						2131034140)));

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View customNav = LayoutInflater.from(this).inflate(
				2131361888, null);

		TextView title = (TextView) customNav
				.findViewById(R.id.title);
		title.setText("Register");

		getSupportActionBar().setCustomView(customNav);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(2130771992,
				2130771996);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Forwarding the lifecycle lets the WebView pause and resume its own processing along with
		// the activity.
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
			// The field is nulled after destroy so the reference to the destroyed WebView is
			// dropped.
			mWebView.destroy();
			mWebView = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	private class InnerWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Each new load hides any earlier message, refresh view and page, and shows only the
			// loading view.
			registerLoadingView.setVisibility(View.VISIBLE);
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
			registerLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
			// An error shows the message, with its background colour and the refresh view, and
			// hides both the page and the loader.
			text.setText(getResources().getString(2131624053));
			text.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.VISIBLE);
			text.setBackgroundColor(getResources().getColor(2131034255));
			view.setVisibility(View.GONE);
			registerLoadingView.setVisibility(View.GONE);
		}

	}
	
}
