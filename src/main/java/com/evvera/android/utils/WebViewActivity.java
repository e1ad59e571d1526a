package com.evvera.android.utils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page whose URL is in extra "text", titled with extra "windowTitle". */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		setTitle(getIntent().getStringExtra("windowTitle"));
		webView.loadUrl(getIntent().getStringExtra("text"));
	}
}
