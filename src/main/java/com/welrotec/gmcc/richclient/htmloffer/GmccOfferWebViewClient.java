package com.welrotec.gmcc.richclient.htmloffer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;

/**
 * This <code>WebViewClient</code> subclass should be used in conjunction with a
 * {@link GmccOfferWebView}.<br/>
 * URLs starting with "http:", "https:" or "www" are opened through an external
 * activity; any other URL is loaded in the given WebView.
 * 
 */
public class GmccOfferWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("www")) {
			final Intent currentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			currentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Context apiContext = AndroidContextResolver.getContext();
			apiContext.startActivity(currentIntent);
		} else {
			view.loadUrl(url);
		}
		return true;
	}
}
