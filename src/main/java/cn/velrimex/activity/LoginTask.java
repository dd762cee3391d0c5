/*
 * Logs in off the UI thread, taking the username, password and captcha code from params in that
 * order. On success, onLoginResult records a login event, stores the login flag and username in
 * preferences, turns off MainApplication's enabled flag, opens TabActivity and finishes the login
 * screen. On failure it starts a new CaptchaTask so another captcha image is fetched.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

import cn.velrimex.dialog.MainApplication;
import cn.velrimex.model.MessageBean;

/**
 * Login
 *
 */
class LoginTask extends AsyncTask {
	final LoginActivity activity;

	LoginTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return login((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoginResult((MessageBean) result);
	}

	protected MessageBean login(String ... params) {
		String username = params[0];
		String password = params[1];
		String randCode = params[2];
		return activity.loginService.login(username,
				password, randCode);
	}

	protected void onLoginResult(MessageBean result) {
		activity.progressDialog.cancel();
		activity.showResponseMessage(result);
		if (result.isSuccess()) {
			// login success
			StatService.onEvent(activity, "login",
					"login_success");
			Map map = new HashMap();
			map.put("is_login",
					"true");
			// The username is read from the edit field when the result arrives, not from
			// params[0].
			map.put("username",
					activity.usernameEdit.getText().toString());
			activity.preferenceStore.saveAll(map);

			// for the exit dialog using
			MainApplication.getInstance().setEnabled(false);

			// go to the tab activity
			Intent intent = new Intent(activity, TabActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			CaptchaTask captchaTask = new CaptchaTask(activity);
			// An empty array is enough because fetchCaptcha ignores its parameters.
			captchaTask.execute(new String[0]);
		}
	}
}
