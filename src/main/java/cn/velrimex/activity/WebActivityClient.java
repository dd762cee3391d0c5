/*
 * WebView client for the web screen. It shows the progress dialog when a page starts loading and
 * cancels it when the page finishes. Links load in the same WebView, and following any link makes
 * the title back button visible.
 */
package cn.velrimex.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebActivityClient extends WebViewClient {
    final WebActivity activity;

    WebActivityClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressDialog.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressDialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //在当前的webview中跳转到新的url
        view.loadUrl(url);
        // The back button may have been hidden by initTitleBar; it is shown once the user has
        // followed a link.
        activity.titleLeftButton.setVisibility(View.VISIBLE);
        // Returning true tells WebView the URL is handled here, after loadUrl has already started
        // loading it in this view.
        return true;
    }
}
