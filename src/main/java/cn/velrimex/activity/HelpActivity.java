/*
 * Shows the help page bundled in the app's assets in a WebView, with JavaScript and built-in zoom
 * controls turned on.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initTitle(this, "");
		StatService.onEvent(this, "help", "open");
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		webView.loadUrl("file:///android_asset/help/help.html");
	}
	
	private WebView webView;
}
