/*
 * Fetches the check-code image off the UI thread using the payment service's clientNo and decodes
 * it into a Bitmap. The bitmap is put on the code button, and the progress dialog is hidden in
 * every case.
 */
package cn.velrimex.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

import cn.velrimex.util.AppLog;
import cn.velrimex.util.WebRequest;

/**
 * Loads the bank's check-code image for the payment that startPayment opened.
 */
class RandCodeRefreshTask extends AsyncTask<String, Void, Bitmap> {
	final PayZsActivity activity;

	RandCodeRefreshTask(PayZsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			String url = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?GetExtraCode&ClientNo="
					+ activity.paymentService.clientNo + "&" + Math.random();
			InputStream inputStream = WebRequest.openStream(url, null, activity, false, "netpay.cmbchina.com",
					"https://netpay.cmbchina.com/netpayment/BaseHttp.dll?PC_Pay_Mobile", null);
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
