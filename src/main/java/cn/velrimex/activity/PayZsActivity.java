/*
 * Card payment form. onCreate shows the progress dialog and starts StartPaymentTask, and refresh
 * reloads the verification code image through RandCodeRefreshTask. submit checks its inputs in a
 * fixed order: mobile number present, then mobile number format, then card number of at least 4
 * characters, then code of at least 4 characters. The first check that fails shows a toast and
 * stops; if all pass, PayZsSubmitTask runs with the type, card number, mobile number and code.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;
import cn.velrimex.service.PaymentService;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.ValidateUtils;

public class PayZsActivity extends BaseActivity {

	ImageButton randCodeButton;
	PaymentService paymentService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_zs);
		initTitle(this, getResources().getString(R.string.bank_zs));
		paymentService = PaymentService.getInstance(this);
		randCodeButton = (ImageButton) findViewById(R.id.btn_randcode);
		progressDialog.show();
		new StartPaymentTask(PayZsActivity.this).execute(new String[0]);
	}

	// 刷新验证码
	public void refresh(View v) {

		progressDialog.show();
		new RandCodeRefreshTask(PayZsActivity.this).execute();
	}

	// 提交，支付
	public void submit(View view) {

		StatService.onEvent(this, "pay_zs", "btn_submit");
		String type = "";
		// 检测选项类型
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_payzs);
		int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
		// The checked radio button decides the type; any other state, including no selection (-1),
		// takes the else branch.
		if (checkedRadioButtonId == R.id.yikatong) {
			type = "";
		} else {
			type = "";
		}
		EditText mobileNoText = (EditText) findViewById(R.id.mobileNo);
		EditText cardNoText = (EditText) findViewById(R.id.cardno);
		EditText verifyCodeText = (EditText) findViewById(R.id.verify_code);
		String cardNo = cardNoText.getText().toString();
		String mobileNoStr = mobileNoText.getText().toString();
		String verifyCode = verifyCodeText.getText().toString();
		if (!StringUtils.isEmpty(mobileNoStr)) {
			if (ValidateUtils.isMobileNo(mobileNoStr)) {
				// E.g. a card number of "123" fails this check even if every other field is valid.
				if (!StringUtils.isEmpty(cardNo) && cardNo.length() >= 4) {
					if (!StringUtils.isEmpty(verifyCode)
							&& verifyCode.length() >= 4) {
						// 开启简单进度条
						PayZsActivity.this.progressDialog.show();
						// The argument order is type, card number, mobile number, then
						// verification code.
						new PayZsSubmitTask(PayZsActivity.this).execute(type,
								cardNo, mobileNoStr, verifyCode);
					} else {
						showToast("");
					}
				} else {
					showToast("");
				}
			} else {
				showToast("手机号码格式不正确！");
			}
		} else {
			showToast("手机号码不能为空！");
		}
	}

}
