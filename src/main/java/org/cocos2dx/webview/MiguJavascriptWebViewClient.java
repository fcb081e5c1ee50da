/*
 * Keeps a list of distinct script strings and, after each page finishes loading, passes every one
 * to the WebView's loadUrl in the order added.
 */
package org.cocos2dx.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the kept scripts into each page that finishes loading.
 */
public class MiguJavascriptWebViewClient extends WebViewClient {

	private List<String> javascripts = new ArrayList<String>();

	public void addJavascript(String javascript) {
		// contains compares with equals, so a repeated script is stored once and runs once per
		// page.
		if (!javascripts.contains(javascript)) {
			javascripts.add(javascript);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		for (String javascript : javascripts) {
			view.loadUrl(javascript);
		}
	}
}
