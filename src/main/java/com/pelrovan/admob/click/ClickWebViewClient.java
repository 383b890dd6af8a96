/*
 * Shows or hides the owning ClickView according to page load results, using the static
 * ClickView.pageLoadOk flag. A page start sets the flag, and an error clears it and hides the
 * view. A finished page other than about:blank is shown only while the flag is still set.
 */
package com.pelrovan.admob.click;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ClickWebViewClient extends WebViewClient {
	final ClickView view;
	ClickWebViewClient(ClickView click, ClickView view) {
		this.view= click;
	}
	@Override
	public final boolean shouldOverrideUrlLoading(WebView wView, String url) {
		wView.loadUrl(url);
		return false;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if(!(url.equals("about:blank"))&& ClickView.pageLoadOk){
			view.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		view.setVisibility(View.GONE);
		ClickView.pageLoadOk=false;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		ClickView.pageLoadOk=true;
		super.onPageStarted(view, url, favicon);
	}
	
}
