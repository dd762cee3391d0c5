/*
 * Fetches the login captcha image in the background and shows it on the login screen. fetchCaptcha
 * looks up the captcha interface, requests it as a stream through the activity's HTTP service and
 * decodes the stream into a Bitmap. showCaptcha then puts that bitmap on randCodeButton and
 * cancels the progress dialog.
 */
package cn.velrimex.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

import cn.velrimex.model.InterfaceBean;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.util.AppLog;

/**
 * query the captcha
 *
 */
class CaptchaTask extends AsyncTask {
	final LoginActivity activity;

	CaptchaTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchCaptcha((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showCaptcha((Bitmap) result);
	}

	protected Bitmap fetchCaptcha(String... params) {
		Bitmap bitmap = null;
		try {
			InterfaceBean loginCaptchaService = activity.requestService.getInterface(InterfaceType.LOGIN_RAND_CODE);
			// a random parameter keeps the captcha image from being cached
			loginCaptchaService
					.setUrl(loginCaptchaService.getUrl() + "&" + Math.random());
			InputStream inputStream = activity.httpService.requestStream(loginCaptchaService,
					null);
			// If decoding fails, decodeStream returns null. Any exception is logged and also
			// yields null, so showCaptcha keeps the previous image.
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			AppLog.logErrorWithThrowable(activity.logTag, e.getMessage(), e);
		}
		return bitmap;
	}

	protected void showCaptcha(Bitmap bitmap) {
		if (bitmap != null) {
			activity.randCodeButton.setImageBitmap(bitmap);
		}
		// The dialog is cancelled whether or not an image arrived, so a failed fetch never leaves
		// it open.
		activity.progressDialog.cancel();
	}
}
