/*
 * Runs loadRemoteConfig with the first passed argument off the UI thread, then hides the progress
 * dialog and starts CaptchaTask, so the captcha is fetched only after the config call returns.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

/**
 * reload the config, then refresh the captcha
 *
 */
class LoadConfigTask  extends AsyncTask {
	final LoginActivity activity;

	LoadConfigTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadConfig((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onConfigLoaded((String) result);
	}

	protected String loadConfig(String ... params) {
		// Needs at least one argument; only params[0] is used.
		activity.requestService.loadRemoteConfig(params[0]);
		// Always null; onConfigLoaded ignores it.
		return null;
	}

	protected void onConfigLoaded(String result) {
		activity.progressDialog.cancel();
		CaptchaTask captchaTask = new CaptchaTask(activity);
		captchaTask.execute(new String[0]);
	}
}
