/*
 * Sends the form map to userService.register off the UI thread, then hides the progress dialog and
 * shows the message. On success, buildMailUrl turns the e-mail field into a url that is opened
 * with ACTION_VIEW. On failure, the typed captcha is cleared and a new image is loaded.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Map;

import cn.velrimex.model.MessageBean;

/**
 * Registers the account; on success the mailbox of the given e-mail opens for the activation
 * mail, on failure a new captcha is loaded.
 */
class RegisterTask extends AsyncTask<Map, Void, MessageBean> {
	final RegisterActivity activity;

	RegisterTask(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	protected MessageBean doInBackground(Map... params) {
		return activity.userService.register(params[0]);
	}

	@Override
	protected void onPostExecute(MessageBean result) {
		activity.progressDialog.cancel();
		activity.showResponseMessage(result);
		if (result.isSuccess()) {
			String mailUrl = activity.buildMailUrl(activity.emailText.getText().toString());
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mailUrl)));
		} else {
			activity.randCodeText.setText("");
			new RegisterCaptchaTask(activity).execute();
		}
	}
}
