/*
 * Opens the page named by the "url" extra in a WebView filling a window without a title bar, with
 * JavaScript, built-in zoom controls and wide-viewport overview fitting enabled.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MeiTu_Display extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meitu_webdisplay);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		WebView mWebView = (WebView) findViewById(R.id.htmlwbshow);
		mWebView.loadUrl(url);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLoadWithOverviewMode(true);
	}
}
