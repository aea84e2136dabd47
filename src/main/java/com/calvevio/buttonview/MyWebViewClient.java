/*
 * Reloads every URL, whatever its scheme, into the same WebView and reports it as handled.
 */
package com.calvevio.buttonview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of an InWeb overlay's WebView: links followed on the page load in that same WebView
 * instead of leaving the article for another app.
 */
public class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true tells the WebView the client has dealt with the URL, so it does not also
		// load it itself.
		return true;
	}
}
