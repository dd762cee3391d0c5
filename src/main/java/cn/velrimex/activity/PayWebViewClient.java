/*
 * Ties PayOtherActivity's progress dialog to page loading: the dialog is shown when a page starts
 * and closed when it finishes. On an SSL certificate error the handler is cancelled, so the page
 * with the failing certificate does not load.
 */
package cn.velrimex.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PayWebViewClient extends WebViewClient {
    final PayOtherActivity activity;

    PayWebViewClient(PayOtherActivity activity) {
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
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
