/*
 * Asks the login service for update information using the activity's channel, version code and
 * package name, ignoring params. It hands the ConfigBean to handleVersionResult even when it is
 * null. When the bean asks for a config reload with a newer reload version than the stored one, it
 * saves that version and runs LoadConfigTask on the config URL under a progress message.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import cn.velrimex.model.ConfigBean;

/**
 * check the version
 *
 */
class VersionCheckTask extends AsyncTask {
	final LoginActivity activity;

	VersionCheckTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return checkVersion((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onVersionResult((ConfigBean) result);
	}

	protected ConfigBean checkVersion(String ... params) {
		return activity.loginService.checkUpdate(activity.channel,
				activity.versionCode,
				activity.packageName);
	}

	protected void onVersionResult(ConfigBean bean) {
		activity.handleVersionResult(bean);
		if (bean != null && bean.isReloadConfig()) {
			int oldVersion = activity.preferenceStore.getIntValue("reloadVersion");
			int newVersion = bean.getReloadVersion();

			// For example, stored 3 and received 4 saves 4 and loads the config, while receiving 4
			// again skips the load. The version is saved before loading, so each reload version is
			// fetched at most once.
			if (bean.isReloadConfig() && oldVersion < newVersion) {
				Map map = new HashMap();
				map.put("reloadVersion", newVersion);
				activity.preferenceStore.saveAll(map);
				activity.progressDialog.showMessage("");
				new LoadConfigTask(activity).execute(new String[]{bean.getConfigUrl()});
			}
		}
	}
}
