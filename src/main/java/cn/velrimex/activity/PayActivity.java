/*
 * Runs the payment step for an order. onCreate reads the order number, token and resign flag from
 * the intent and starts PayTask with them. The three bank rows lead to the card form, an in-app
 * web page or the system browser. startCountdown works out how many milliseconds are left and
 * starts a one-second timer running countdownTask, which is meant to call showCountdown; each call
 * shows the time and takes 1000 ms off remainingMillis. onDestroy cancels the task and the timer.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;
import cn.velrimex.service.PaymentService;
import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PayActivity extends BaseActivity implements OnClickListener {

	private LinearLayout bankZsLayout;
	private LinearLayout bankNetLayout;
	private LinearLayout bankOtherLayout;
	private LinearLayout payMsgLayout;
	private TextView payMsgText;
	/**
	 * Runs countdownTask on its own background thread.
	 */
	private Timer timer = new Timer();
	TimerTask countdownTask = new PayCountdownTask(this);
	PaymentService paymentService;
	boolean resign;
	/**
	 * Milliseconds still left; set by startCountdown and reduced by 1000 on each showCountdown
	 * call.
	 */
	double remainingMillis;
	String timeTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initTitle(this, "");
		paymentService = PaymentService.getInstance(this);
		bankZsLayout = (LinearLayout) findViewById(R.id.ll_bank_zs);
		bankNetLayout = (LinearLayout) findViewById(R.id.ll_bank_net);
		bankOtherLayout = (LinearLayout) findViewById(R.id.ll_bank_other);
		bankZsLayout.setOnClickListener(this);
		bankNetLayout.setOnClickListener(this);
		bankOtherLayout.setOnClickListener(this);
		payMsgText = (TextView) findViewById(R.id.tv_pay_msg);
		payMsgLayout = (LinearLayout) findViewById(R.id.ll_pay_msg);
		Intent intent = this.getIntent();
		String notCompleteOrderNo = intent
				.getStringExtra("notCompleteOrderNo");
		String token = intent.getStringExtra("token");
		// Defaults to false when the caller did not set the extra.
		resign = intent.getBooleanExtra("isResign", false);
		AppLog.logDebug(logTag, "isResign:" + resign);
		// 显示等待进度条
		progressDialog.show();
		// 执行支付同步加载任务
		new PayTask(PayActivity.this).execute(new String[]{notCompleteOrderNo, token});

	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		// Each bank row starts its own screen; the card and web-page rows also finish this screen,
		// so Back does not return to it.
		case R.id.ll_bank_zs: {
			StatService.onEvent(this, "pay", "");
			intent = new Intent(PayActivity.this, PayZsActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.ll_bank_other: {
			StatService.onEvent(this, "pay", "ll_bank_other");
			intent = new Intent(PayActivity.this, PayOtherActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.ll_bank_net: {
			StatService.onEvent(this, "pay", "ll_bank_net");
			// The gateway opens in an external browser, with PaymentService's query string
			// appended to the URL as a GET request.
			intent = Intent.createChooser(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://epay.12306.cn/pay/payGateway?"
									+ paymentService.buildQueryString())), "");// 系统浏览器
			startActivity(intent);
			// After the browser is launched, this dialog sends the user to the order list (right
			// button) or the unfinished orders (left button).
			MessageDialog messageDialog = new MessageDialog(PayActivity.this,
					R.style.MyDialog, "",
					"", "", "");
			messageDialog.setRightClickListener(new GoToOrderClickListener(
					PayActivity.this));
			messageDialog
					.setLeftClickListener(new GoToIncompleteOrderClickListener(
							PayActivity.this));
			messageDialog.show();
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops further ticks once the activity is gone; cancelling the timer also discards
		// anything still scheduled on it.
		countdownTask.cancel();
		timer.cancel();
	}

	public void startCountdown(String expiredTime) {

		timeTitle = "支付订单剩余时间";
		if (StringUtils.equals(expiredTime,
				"")|| StringUtils.equals(expiredTime,
				"")) {
			timeTitle = "确认改签剩余时间";
		}
		// Measured in minutes; zero means there is no resign limit, so the pay deadline below is
		// used instead.
		int timeLimitConfirm = paymentService.payOrder.getResidueTime();// 确认改签剩余时间
		double reqTimeLong = paymentService.payOrder.getBeginTime();
		double timeLimitPay = paymentService.payOrder.getLoseTime();// 支付剩余时间
		if (timeLimitConfirm == 0) {
			// The remaining time is lose time minus begin time, e.g. 1000 and 901000 give 900000
			// ms, which is 15 minutes; a deadline at or before the begin time shows the expiry
			// message and starts no timer.
			if (reqTimeLong < timeLimitPay) {
				remainingMillis = timeLimitPay - reqTimeLong;
			} else {
				payMsgText.setText("订单已经失效，支付无效");
				payMsgLayout.setVisibility(View.VISIBLE);
				return;
			}
		} else {
			// Converts minutes to milliseconds, e.g. 30 becomes 1800000.
			remainingMillis = timeLimitConfirm * 60 * 1000;
		}
		// Ticks right away and then every second; a TimerTask can be scheduled only once, so a
		// second call on the same activity throws IllegalStateException.
		timer.schedule(countdownTask, 0, 1000);
	}

	public void showCountdown(double totalLeftTime, String timeTitle) {

		if (StringUtils.isEmpty(timeTitle)) {
			timeTitle = "支付订单剩余时间";
		}

		// E.g. 125000 ms gives minute 2 and second 5, which are shown as 02 and 05; values of 10
		// or more are not padded.
		int minute = (int) Math.floor(totalLeftTime / (60 * 1000.0));
		int second = (int) (Math.floor(totalLeftTime / 1000.0) % 60);
		String time;
		// At zero or below, only the title is shown, with no digits.
		if (totalLeftTime > 0) {
			time = timeTitle
					+ ""
					+ (minute < 10 ? "0" + minute : minute)
					+ ""
					+ (second < 10 ? "0" + second : second)
					+ "";
		} else {
			time = timeTitle + "";
		}

		payMsgText.setText(time);
		payMsgLayout.setVisibility(View.VISIBLE);
		// Sets up the value for the next tick, which comes one second later.
		remainingMillis = totalLeftTime - 1000;

	}
}
