package cn.velrimex.activity;

import android.os.AsyncTask;

/**
 * reload the config, then refresh the captcha
 *
 */
class RandCodeTask  extends AsyncTask {
	final LoginActivity activity;

	RandCodeTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return submitRandCode((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		String bean = (String) result;
		onRandCodeSent(bean);
	}

	protected String submitRandCode(String ... params) {
		activity.requestService.loadRemoteConfig(params[0]);
		return null;
	}

	protected void onRandCodeSent(String result) {
		activity.progressDialog.cancel();
		CaptchaTask captchaTask = new CaptchaTask(activity);
		captchaTask.execute(new String[0]);
	}
}
