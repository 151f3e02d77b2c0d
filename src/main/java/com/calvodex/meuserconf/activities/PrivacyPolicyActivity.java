/*
 * Shows one of three web documents, chosen by the boolean extras "eula", "privacyPolicy" and
 * "migration", which are checked in that order so the first true one wins. When online, the remote
 * page loads. When offline, bundled asset copies are used for the first two, and the migration
 * case only shows a toast. The WebViewClient keeps a loader visible while a page loads. Once
 * loading ends, it runs scripts that hide the page header and first h3 and shift the content up.
 * Back steps through WebView history before closing, and finish always applies the same
 * transition.
 */
package com.calvodex.meuserconf.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.R;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvodex.meuserconf.widget.MeUserConfTextView;

public class PrivacyPolicyActivity extends AppCompatActivity {

	WebView webView;
	private LinearLayout webViewLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361891);

		// setStatusBarColor exists only from Lollipop on, and it takes effect only with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(2131034151));
		}
		setActionBar();

		webView = (WebView) findViewById(2131230989);
		webViewLoader = (LinearLayout) findViewById(2131231039);

		// JavaScript must be on for the scripts run in onPageFinished.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				webViewLoader.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Hide the site header so only the document content is shown
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// KitKat added evaluateJavascript; older versions run the same scripts as
					// javascript: URLs through loadUrl. Each script changes only the first
					// matching element, at index [0].
					webView.evaluateJavascript("document.getElementsByClassName('header')[0].style.visibility='hidden';", null);
					webView.evaluateJavascript("document.getElementsByTagName('h3')[0].style.visibility='hidden';",null);
					webView.evaluateJavascript("document.getElementsByClassName('partner-content')[0].style.marginTop='-180px';",null);
				} else {
					webView.loadUrl("javascript:document.getElementsByClassName('header')[0].style.visibility='hidden';");
					webView.loadUrl("javascript: document.getElementsByTagName('h3')[0].style.visibility='hidden';");
					webView.loadUrl("javascript:document.getElementsByClassName('partner-content')[0].style.marginTop='-180px';");

				}

				// The page is revealed right after the scripts are queued, so the loader covers
				// the page until then.
				webViewLoader.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});

		// With no extras, nothing is loaded into the WebView.
		if(getIntent().getExtras() != null) {

			if(getIntent().getExtras().getBoolean("eula")) {
				// Connectivity is checked once, here; a later change in network state does not
				// switch the source.
				if(isOnline())
					webView.loadUrl("https://www.calvodex.com/eula.html");
				else
					webView.loadUrl("file:///android_asset/webpage_resources/CalvoDex - End User License Agreement.html");
			}

			else if(getIntent().getExtras().getBoolean("privacyPolicy")) {
				if(isOnline())
					webView.loadUrl("https://www.calvodex.com/privacy.html");
				else
					webView.loadUrl("file:///android_asset/webpage_resources/CalvoDex Privacy Policy.html");
			}

			else if(getIntent().getExtras().getBoolean("migration")) {
				// The migration page has no bundled copy, so offline it only shows a toast.
				if(isOnline())
					webView.loadUrl("https://forums.zoho.com/topic/migrate-your-notebook-data-to-the-new-mobile-notebook");
				else
					Toast.makeText(PrivacyPolicyActivity.this,2131624021,Toast.LENGTH_SHORT).show();

			}

		}

	}

	/**
	 * Builds the action bar from a custom layout, with the up indicator tinted through SRC_ATOP. A
	 * title is set only for "eula" or "privacyPolicy"; any other case keeps the layout's own text.
	 */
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

		if(getIntent().getExtras() != null) {
			if(getIntent().getExtras().getBoolean("eula")) {
				MeUserConfTextView title = (MeUserConfTextView) customNav
						.findViewById(R.id.title);
				title.setText(getResources().getString(2131624008));
			}
			else if(getIntent().getExtras().getBoolean("privacyPolicy")) {
				MeUserConfTextView title = (MeUserConfTextView) customNav
						.findViewById(R.id.title);
				title.setText(getResources().getString(2131624034));

			}
		}

		getSupportActionBar().setCustomView(customNav);
	}
	
	/**
	 * Returns true when an active network exists and is connected or connecting; a null
	 * NetworkInfo means no network.
	 */
	public boolean isOnline() {
		
		   ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public void onBackPressed() {

		// Back moves through pages visited inside the WebView first, and it only closes the screen
		// once there is no history left.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			finish();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		// Other menu items return false without calling the superclass.
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Both back and home go through finish, so every exit plays this transition.
		overridePendingTransition(2130771992,
				2130771996);
	}
}
