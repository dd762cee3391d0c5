/*
 * Opens the page given in the jumpUrl extra in a WebView with JavaScript, zoom controls, image
 * loading, app cache and DOM storage turned on, and attaches a WebActivityClient. The Back key
 * steps through the WebView's history and leaves the screen only when there is no earlier page.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velrimex.activity.R;

import cn.velrimex.util.AppLog;

public class WebActivity extends BaseActivity {
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initTitleBar(this, false, false);
		Intent intent=this.getIntent();
		String url=intent.getStringExtra("jumpUrl");
		AppLog.logDebug(logTag, url);
		webView=(WebView)findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true); //设置支持缩放
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebActivityClient(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean val;
		// Other keys, and Back with no history left, go to the superclass handler, and its result
		// is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			val = true;
		} else {
			val = super.onKeyDown(keyCode, event);
		}
		return val;
	}
}
