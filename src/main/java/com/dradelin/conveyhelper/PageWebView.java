/*
 * Fills the activity with a single WebView built in code, with JavaScript enabled, and loads the
 * url taken from the launching intent.
 */
package com.dradelin.conveyhelper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradelin.callback.MyWebViewDownLoadListener;

/**
 * Shows the page at the "url" extra; its download links go to DownloadFileService.
 */
public class PageWebView extends Activity {

	WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new MyWebViewDownLoadListener(this));
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
