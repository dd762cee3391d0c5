/*
 * Sends user feedback in the background and reports the outcome. submitFeedback posts the content
 * from params[0] and the mobile number from params[1] through WebRequest.readText, then turns the
 * JSON reply into a MessageBean. onFeedbackResult closes the progress dialog, clears both fields
 * on success and shows the message.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.velrimex.model.MessageBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.WebRequest;

/**
 * submit the feedback
 *
 */
class FeedbackTask extends AsyncTask {
	final FeedbackActivity activity;

	FeedbackTask(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return submitFeedback((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFeedbackResult((MessageBean) result);
	}

	protected MessageBean submitFeedback(String... params) {
		Map map = new HashMap();
		map.put("content", params[0]);
		map.put("mobile", params[1]);
		String response = WebRequest.readText("http://feedback.example/feedback.php", map, activity,
				true, "feedback.example", null, null);
		MessageBean bean = null;
		// A reply that is not valid JSON, or that lacks isSuccess or msg, throws JSONException and
		// becomes a failed bean with an empty message.
		try {
			JSONObject jsonObject = new JSONObject(response);
			Boolean isSuccess = jsonObject.getBoolean("isSuccess");
			String msg = jsonObject.getString("msg");
			// The server's msg is kept only on failure, so a successful bean always carries an
			// empty message.
			String errorMessage = isSuccess ? "" : msg;
			bean = new MessageBean(isSuccess, errorMessage);
		} catch (JSONException e) {
			AppLog.logDebugWithThrowable(activity.logTag, "",
					e);
			bean = new MessageBean(false, "");
		}
		return bean;
	}

	protected void onFeedbackResult(MessageBean bean) {
		// cancel the dialog
		activity.progressDialog.cancel();
		if (bean.isSuccess()) {
			// clear the information
			activity.contentEdit.setFocusable(true);
			activity.contentEdit.setText("");
			activity.mobileEdit.setText("");
		}
		activity.showResponseMessage(bean);
	}
}
