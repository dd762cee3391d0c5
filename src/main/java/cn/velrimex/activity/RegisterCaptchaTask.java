/*
 * Looks up the REGISTER_RAND_CODE interface from requestService and appends a random query part so
 * each fetch uses a new url. The image is fetched through httpService and decoded off the UI
 * thread. The code button gets the bitmap only if decoding worked; the progress dialog is hidden
 * either way.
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
 * Loads the registration captcha.
 */
class RegisterCaptchaTask extends AsyncTask<String, Void, Bitmap> {
	final RegisterActivity activity;

	RegisterCaptchaTask(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			InterfaceBean bean = activity.requestService.getInterface(InterfaceType.REGISTER_RAND_CODE);
			bean.setUrl(bean.getUrl() + "&" + Math.random());
			InputStream inputStream = activity.httpService.requestStream(bean, null);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			AppLog.logErrorWithThrowable(activity.logTag, e.getMessage(), e);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			activity.randCodeButton.setImageBitmap(bitmap);
		}
		activity.progressDialog.cancel();
	}
}
