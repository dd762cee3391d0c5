/*
 * Opens the payment gateway inside a WebView, with JavaScript and zoom controls enabled and a
 * desktop browser user agent. The query string from PaymentService is logged and then sent as the
 * body of a POST request.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velrimex.activity.R;
import cn.velrimex.service.PaymentService;
import cn.velrimex.util.AppLog;

public class PayOtherActivity extends BaseActivity {

	private WebView webView;
	private PaymentService paymentService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_other);
		paymentService = PaymentService.getInstance(this);
		this.initTitle(this, "");
		webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36");
		// Page events are handled by activity-aware clients instead of being opened in an outside
		// browser.
		webView.setWebViewClient(new PayWebViewClient(this));
		webView.setWebChromeClient(new PayWebChromeClient(this));
		AppLog.logDebug(logTag, paymentService.buildQueryString());
		// 以POST方式提交支付参数
		webView.postUrl("https://epay.12306.cn/pay/payGateway", (paymentService
				.buildQueryString()).getBytes());

	}
}
