/*
 * Downloads a fresh captcha image for the resign confirmation screen and shows it on the
 * activity's rand-code button. The background step fetches the PRE_RAND_CODE interface with a
 * random URL suffix and decodes the stream into a Bitmap. Unlike the order screen's captcha task,
 * it then cancels the progress dialog without waiting for anything else.
 */
package cn.velrimex.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.velrimex.model.InterfaceBean;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.util.AppLog;

import java.io.InputStream;

class ConfirmResignCaptchaTask extends AsyncTask {
    final ConfirmResignActivity activity;

    ConfirmResignCaptchaTask(ConfirmResignActivity activity) {
        this.activity = activity;
    }

    protected Bitmap loadCaptcha(String... strings) {
        Bitmap captcha = null;
        try {
            InterfaceBean bean = activity.requestService.getInterface(InterfaceType.PRE_RAND_CODE);
            // The random number makes each request URL differ from the last one.
            bean.setUrl(bean.getUrl() + "&" + Math.random());
            InputStream inputStream = activity.httpService.requestStream(bean, null);
            captcha = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            // Errors, including a null stream, are logged and give null, so the button keeps its
            // previous image.
            AppLog.logErrorWithThrowable(activity.logTag, e.getMessage(), e);
        }

        return captcha;
    }

    protected void showCaptcha(Bitmap captcha) {
        if (captcha != null) {
            activity.randCodeButton.setImageBitmap(captcha);
        }
        // The dialog is cancelled whether or not an image was decoded.
        activity.progressDialog.cancel();
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return loadCaptcha((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        showCaptcha((Bitmap) result);
    }
}
