/*
 * Entry screen that forwards a logged-in user to TabActivity or otherwise shows the login form.
 * The form restores saved credentials from preferenceStore, clears the session, reads the channel
 * and version code, and starts VersionCheckTask and CaptchaTask. handleVersionResult acts on a
 * ConfigBean. Login checks the username, password and captcha, then runs LoginTask. The
 * query-remaining button opens TabActivity with MainApplication enabled, while the logged-in path
 * disables it.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

import java.util.HashMap;
import java.util.Map;

import cn.velrimex.dialog.LogoutSheetDialog;
import cn.velrimex.dialog.MainApplication;
import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.model.ConfigBean;
import cn.velrimex.service.LoginService;
import cn.velrimex.session.SessionUtil;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.DateUtils;
import cn.velrimex.util.StringUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	EditText usernameEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginService = LoginService.getInstance(this);

		String today = DateUtils.today();
		
		// When this isInRange check holds for today, the session is cleared first, so the
		// logged-in check below sees the cleared session.
		if (DateUtils.isInRange(today + "", today + "")) {
			SessionUtil.clearSession(this);
		}
		if (SessionUtil.isLoggedIn(this)) {// 登录后
			// This path sets false; the query-remaining branch of onClick sets true before opening
			// the same TabActivity.
			MainApplication.getInstance().setEnabled(false);
			Intent intent = new Intent(this, TabActivity.class);
			startActivity(intent);
			finish();
		} else {//登录前
			initTitleBar(this, false, false);

			errorLayout = (LinearLayout) findViewById(R.id.ll_error);
			errorText = (TextView) findViewById(R.id.tv_error);
			// Only the first matching range shows its notice; if neither holds, the error banner
			// keeps its layout visibility.
			if (DateUtils.isInRange(today + "",
					today + "")) {
				errorText.setText("由于12306官网规定，每日23:00-24:00登录后只能办理支付业务");
				errorLayout.setVisibility(View.VISIBLE);
			} else if (DateUtils.isInRange(
					today + "", today + "")) {
				errorText.setText("由于12306官网规定，每日24:00-至次日7:00间网站系统维护，不能正常登录。");
				errorLayout.setVisibility(View.VISIBLE);
			}
			
			//验证码刷新
			randCodeButton = (ImageButton) findViewById(R.id.btn_randcode);
			randCodeButton.setOnClickListener(this);

			// 用户名密码保存
			saveUsernameCheck = (CheckBox) findViewById(R.id.btn_save_username);
			saveUsernameCheck.setOnCheckedChangeListener(this);
			savePasswordCheck = (CheckBox) findViewById(R.id.btn_save_password);
			savePasswordCheck.setOnCheckedChangeListener(this);
			// Both save flags are written as true each time the form is built, overwriting what
			// onCheckedChanged stored before; the checkboxes themselves are not set here.
			Map props = new HashMap();
			props.put("save_username", true);
			props.put("save_password", true);
			preferenceStore.saveAll(props);

			// 登录
			loginButton = (Button) findViewById(R.id.btn_login);
			loginButton.setOnClickListener(this);
			// 剩余票数查询
			queryRemainButton = (Button) findViewById(R.id.btn_query_remain);
			queryRemainButton.setOnClickListener(this);

			// 填充已保存的用户名和密码
			usernameEdit = (EditText) findViewById(R.id.username);
			usernameEdit.setText(preferenceStore.getStringValue("username"));
			passwordEdit = (EditText) findViewById(R.id.password);
			passwordEdit.setText(preferenceStore.getStringValue("password"));

			// 验证码输入框
			verifyCodeEdit = (EditText) findViewById(R.id.verify_code);

			// Cleared again before CaptchaTask starts, whether or not the date check above already
			// cleared it.
			SessionUtil.clearSession(this);

			try {
				ApplicationInfo appInfo = getPackageManager()
						.getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				// String.valueOf turns a missing DOWNLOAD_CHANNEL key into the text "null". If the
				// package lookup fails, channel and versionCode stay null and only a log entry is
				// made.
				channel = String.valueOf(appInfo.metaData
						.getSerializable("DOWNLOAD_CHANNEL"));
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				AppLog.logErrorWithThrowable(logTag, e.getMessage(), e);
			}
			new VersionCheckTask(this).execute(new String[] {});
			new CaptchaTask(this).execute(new String[] {});
		}
	}

	/**
	 * A non-blank jumpUrl opens WebActivity and finishes this screen, yet the update check still
	 * runs, since it is a separate if. When isUpdate is set, a MessageDialog shows the message, or
	 * a default prompt when the message is blank. Its right button gets an UpdateClickListener
	 * with the update URL.
	 */
	public void handleVersionResult(ConfigBean configBean) {
		if (configBean != null && StringUtils.isNotBlank(configBean.getJumpUrl())) {
			Intent intent = new Intent(LoginActivity.this, WebActivity.class);
			intent.putExtra("jumpUrl", configBean.getJumpUrl());
			startActivity(intent);
			finish();
		}
		if(configBean != null && configBean.isUpdate()){
			String updateUrl = configBean.getUrl();
			String updateMsg = configBean.getMsg();
			if (StringUtils.isBlank(updateMsg)) {
				updateMsg = "有新版，需要更新吗？";
			}
			String middleButtonText = "";
			String rightButtonText = StringUtils.isBlank(updateUrl) ? "" : "";
			
			MessageDialog versionDialog = new MessageDialog(this, R.style.MyDialog,
					"", updateMsg, middleButtonText, rightButtonText);
			versionDialog.setRightClickListener(new UpdateClickListener(this, updateUrl, versionDialog));
			versionDialog.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a MessageDialog and Menu opens LogoutSheetDialog. Returning true consumes
		// both keys, so the default Back action does not run here; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MessageDialog dialog = new MessageDialog(this, R.style.MyDialog, "",
					"" + appName + "", "", "");
			dialog.show();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			new LogoutSheetDialog(LoginActivity.this).show();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_randcode:
			StatService.onEvent(this, "login", "btn_randcode");
			// Each new captcha starts from a cleared session.
			SessionUtil.clearSession(this);
			progressDialog.show();
			new CaptchaTask(this).execute(new String[] {});
			break;
		case R.id.btn_login:
			StatService.onEvent(this, "login", "btn_login");
			// 保存用户名和密码
			Map props = new HashMap();
			if(preferenceStore.getBooleanValue("save_username")) {
				props.put("username", usernameEdit.getText().toString());
			} else {
				props.put("username", "");
			}
			if(preferenceStore.getBooleanValue("save_password")) {
				props.put("password", passwordEdit.getText().toString());
			} else {
				props.put("password", "");
			}
			preferenceStore.saveAll(props);
			
			String randCode = verifyCodeEdit.getText().toString();
			String username = usernameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// Checked in the order username, password, captcha; the first blank one stops with a
			// toast.
			if (StringUtils.isBlank(username)) {
				showToast("请输入用户名！");
				return;
			}
			if (StringUtils.isBlank(password)) {
				showToast("");
				return;
			}
			if (StringUtils.isBlank(randCode)) {
				showToast("");
				return;
			}
			progressDialog.show();
			// LoginTask gets {username, password, randCode} in that order.
			new LoginTask(LoginActivity.this).execute(new String[] { username, password, randCode});
			break;
		case R.id.btn_query_remain:
			StatService.onEvent(this, "login", "btn_query_remain");
			Intent intent = new Intent(this, TabActivity.class);
			// This screen is not finished here, so it stays under TabActivity on the back stack.
			MainApplication.getInstance().setEnabled(true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	ImageButton randCodeButton;
	private EditText passwordEdit;
	private EditText verifyCodeEdit;
	private Button loginButton;
	private Button queryRemainButton;
	private CheckBox saveUsernameCheck;
	private CheckBox savePasswordCheck;
	private LinearLayout errorLayout;
	private TextView errorText;
	LoginService loginService;
	String channel;
	Integer versionCode;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Map props = new HashMap();
		switch (buttonView.getId()) {
		case R.id.btn_save_username:
			StatService.onEvent(this, "login", "btn_save_username");
			props.put("save_username", isChecked);
			preferenceStore.saveAll(props);
			break;
		case R.id.btn_save_password:
			StatService.onEvent(this, "login", "btn_save_password");
			props.put("save_password", isChecked);
			preferenceStore.saveAll(props);
			break;
		default:
			break;
		}
	}
	
	/**
	 * These goto methods open screens without finishing this one; their View argument is unused.
	 */
	public void gotoFeedback(View view) {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}
	
	public void gotoHelp(View view) {
		Intent intent=new Intent();
		intent.setClass(this, HelpActivity.class);
		startActivity(intent);
	}
	
	public void gotoRegister(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	
	public void gotoTicketAgent(View view) {
		Intent intent = new Intent(this, TicketAgentActivity.class);
		startActivity(intent);
	}
	
	public void gotoTicketCall(View view) {
		Intent intent = new Intent(this, DialActivity.class);
		startActivity(intent);		
	}
}
