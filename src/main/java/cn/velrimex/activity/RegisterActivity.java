/*
 * Runs the sign-up form: it gathers a new user's details, turns the ID-type and passenger-type
 * labels into short codes, and checks that the required fields are filled. When nothing is missing
 * it passes every value as a map to RegisterTask. onCreate clears the stored session and starts
 * RegisterCaptchaTask to fetch the captcha, and the captcha button fetches it again. Tapping the
 * ID-type or passenger-type field opens a list dialog whose listener fills the field. The birth
 * date comes back through onDateSet into the date button's text, and register later reads that
 * text.
 */
package cn.velrimex.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import cn.velrimex.service.LoginService;
import cn.velrimex.session.SessionUtil;
import cn.velrimex.util.StringUtils;

import com.velrimex.activity.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener {

	LoginService userService;

	private EditText loginUsername;
	private EditText userPassword;
	private EditText confirmPassword;
	private EditText ivrPassword;
	private EditText confirmIvrPassword;
	private EditText username;
	private Button bornDateButton;
	private String birthDate;
	private RadioGroup sexGroup;
	AutoCompleteTextView idTypeView;
	private EditText idNoText;
	private EditText mobileText;
	EditText emailText;
	EditText randCodeText;
	AutoCompleteTextView passengerTypeView;
	ImageButton randCodeButton;

	/**
	 * The order here matters: index 0 is the default label set in onCreate, and register maps the
	 * labels in this order to the codes 1, 2, C, G and B.
	 */
	String[] idTypes = { "二代身份证", "一代身份证", "港澳通行证", "台湾通行证", "护照" };
	/**
	 * Index 0 is the default label set in onCreate; register maps these labels to the codes 1, 2
	 * and 4.
	 */
	String[] passengerTypes = { "成人", "儿童", "伤残军人" };

	// Builds the webmail address from the domain part of an e-mail address
	final String buildMailUrl(String email) {
		String domain = "";
		final String regex = "\\@(\\w*).";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		// With no '@' or no match, the domain stays empty and the fixed prefix and suffix are
		// still returned.
		if (matcher.find()) {
			String group = matcher.group(1);
			if (StringUtils.isNotEmpty(group))
				domain = group;
		}
		return "http://mail." + domain + ".com";
	}

	public boolean isAppInstalled(String appPackage) {  
	      boolean installed = false;  
	      // A null or empty package name returns false without asking the package manager.
	      if (appPackage != null && !"".equals(appPackage)) {  
	       try {  
	        // The call throws NameNotFoundException when the package is not known;
	        // GET_UNINSTALLED_PACKAGES also counts apps that were uninstalled but kept their data.
	        getPackageManager().getApplicationInfo(appPackage,PackageManager.GET_UNINSTALLED_PACKAGES);  
	        installed =true;  
	       } catch(PackageManager.NameNotFoundException e) {  
	        installed =false;  
	       }  
	      }  
	      return installed;  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The type fields open a choice dialog on tap instead of taking typed text, so register
		// normally sees one of the array labels.
		case R.id.r_atv_loginuser_id_type_code:
			new AlertDialog.Builder(RegisterActivity.this)
					.setTitle("证件类型")
					.setItems(idTypes,
							new IdTypeListener(RegisterActivity.this))
					.show();
			break;
		case R.id.r_atv_passenger_type:
			new AlertDialog.Builder(RegisterActivity.this)
					.setTitle("旅客类型")
					.setItems(passengerTypes,
							new PassengerTypeListener(RegisterActivity.this))
					.show();
			break;
		case R.id.submitRandCode:
			// The progress dialog is shown before the captcha task starts, both here and at the
			// other task launches in this class.
			progressDialog.show();
			new RegisterCaptchaTask(this).execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initTitle(this, "注册");

		userService = LoginService.getInstance(this);

		// The session is cleared before the first captcha request below is made.
		SessionUtil.clearSession(this);

		loginUsername = (EditText) findViewById(R.id.r_et_login_username);
		userPassword = (EditText) findViewById(R.id.r_et_user_password);
		confirmPassword = (EditText) findViewById(R.id.r_et_confirm_password);
		ivrPassword = (EditText) findViewById(R.id.r_et_user_ivr_password);
		confirmIvrPassword = (EditText) findViewById(R.id.r_et_confirm_ivr_password);
		username = (EditText) findViewById(R.id.r_et_username);
		bornDateButton = (Button) findViewById(R.id.r_btn_user_born_date);
		sexGroup = (RadioGroup) findViewById(R.id.r_rg_user_sex_code);

		idTypeView = (AutoCompleteTextView) findViewById(R.id.r_atv_loginuser_id_type_code);
		idTypeView.setText(idTypes[0]);
		idTypeView.setOnClickListener(this);

		// Moves the cursor to the end of the preset label.
		Selection.setSelection(idTypeView.getEditableText(), idTypeView
				.getText().length());
		idNoText = (EditText) findViewById(R.id.r_et_loginuser_id_no);

		mobileText = (EditText) findViewById(R.id.r_et_user_mobile_no);

		emailText = (EditText) findViewById(R.id.r_et_user_email);

		passengerTypeView = (AutoCompleteTextView) findViewById(R.id.r_atv_passenger_type);
		passengerTypeView.setText(passengerTypes[0]);
		passengerTypeView.setOnClickListener(this);

		Selection.setSelection(passengerTypeView.getEditableText(),
				passengerTypeView.getText().length());

		randCodeText = (EditText) findViewById(R.id.r_et_randcode);
		randCodeButton = (ImageButton) findViewById(R.id.submitRandCode);
		randCodeButton.setOnClickListener(this);

		// The captcha is requested as soon as the form is built, before any tap.
		new RegisterCaptchaTask(this).execute();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, hence the +1, and nothing is zero-padded: year 1990,
		// monthOfYear 2 and day 5 give "1990-3-5".
		birthDate = new StringBuilder(Integer.toString(year)).append("-")
				.append(Integer.toString(monthOfYear + 1)).append("-")
				.append(Integer.toString(dayOfMonth)).toString();
		bornDateButton.setText(birthDate);
	}

	public void register(View v) {
		
		String loginUserName = loginUsername.getText()
				.toString();
		String loginPassword = userPassword.getText().toString();
		String confirmLoginPassword = confirmPassword
				.getText().toString();
		String ivrPass = ivrPassword.getText().toString();
		String confirmIvrPass = confirmIvrPassword
				.getText().toString();
		String randCode = randCodeText.getText().toString();
		String realName = username.getText().toString();
		// The date is read from the button text, so if no date was picked the button's starting
		// text is sent.
		String bornDate = bornDateButton.getText().toString();
		// Any checked id other than r_rb_m gives "F", including -1 when no button is checked.
		String sexCode = sexGroup.getCheckedRadioButtonId() == R.id.r_rb_m ? "M"
				: "F";
		String idTypeCode = idTypeView.getText().toString();
		// A label that matches none of these passes through unchanged as the code.
		if (StringUtils.isEqual("二代身份证", idTypeCode))
			idTypeCode = "1";
		else if (StringUtils.isEqual("一代身份证", idTypeCode))
			idTypeCode = "2";
		else if (StringUtils.isEqual("港澳通行证", idTypeCode))
			idTypeCode = "C";
		else if (StringUtils.isEqual("台湾通行证", idTypeCode))
			idTypeCode = "G";
		else if (StringUtils.isEqual("护照", idTypeCode))
			idTypeCode = "B";
		String idNo = idNoText.getText().toString();
		String mobileNo = mobileText.getText().toString();
		String email = emailText.getText().toString();

		String passengerType = passengerTypeView.getText().toString();
		if (StringUtils.isEqual("成人", passengerType))
			passengerType = "1";
		else if (StringUtils.isEqual("儿童", passengerType))
			passengerType = "2";
		else if (StringUtils.isEqual("学生", passengerType))
			passengerType = "3";
		else if (StringUtils.isEqual("伤残军人", passengerType))
			passengerType = "4";

		// Each missing field adds its label followed by '、', and the substring cuts the last one
		// off: if only the login name and e-mail are empty, the toast reads "请输入登录名、邮箱".
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isEmpty(loginUserName))
			sb.append("登录名、");
		if (StringUtils.isEmpty(loginPassword)
				|| StringUtils.isEmpty(confirmLoginPassword))
			sb.append("登录密码、");
		if (StringUtils.isEmpty(ivrPass) || StringUtils.isEmpty(confirmIvrPass))
			sb.append("语音密码、");
		if (StringUtils.isEmpty(randCode))
			sb.append("验证码、");
		if (StringUtils.isEmpty(realName))
			sb.append("姓名、");
		if (StringUtils.isEmpty(idNo))
			sb.append("证件号码、");
		if (StringUtils.isEmpty(mobileNo))
			sb.append("手机号码、");
		if (StringUtils.isEmpty(email))
			sb.append("邮箱、");
		if (StringUtils.isNotEmpty(sb.toString())) {
			showToast("请输入" + sb.toString().substring(0, sb.toString().length() - 1));
		} else {
			// The checks only found no empty field, so every value is sent under its own key for
			// RegisterTask.
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginUserName", loginUserName);
			map.put("userPassword", loginPassword);
			map.put("confirmPassWord", confirmLoginPassword);
			map.put("userIVRPassWord", ivrPass);
			map.put("confirmIvrPassWord", confirmIvrPass);
			map.put("randCode", randCode);
			map.put("username", realName);
			map.put("userBornDate", bornDate);
			map.put("userSexCode", sexCode);
			map.put("loginUserIdTypeCode", idTypeCode);
			map.put("loginUserIdNo", idNo);
			map.put("userMobileNo", mobileNo);
			map.put("userEmail", email);
			map.put("passengerType", passengerType);
			progressDialog.show();
			new RegisterTask(this).execute(map);
		}
	}
	
	public void showDate(View v) {
	    // The picker starts on today; Calendar.MONTH is zero-based like DatePickerDialog's month,
	    // so no adjustment is needed here, and the chosen date comes back through onDateSet.
	    final Calendar c = Calendar.getInstance(Locale.CHINA);
	    c.setTime(new Date());
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, this, year, month, day).show();
	}
}
