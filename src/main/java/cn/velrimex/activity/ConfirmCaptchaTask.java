/*
 * Downloads a captcha image for the order confirmation screen and puts it on the activity's
 * rand-code button. The background step gets the PRE_RAND_CODE interface, appends a random number
 * to its URL, reads the stream and decodes it to a Bitmap. The UI step shows the image, and closes
 * the progress dialog only after passenger loading has set ticketInfoLoaded.
 */
package cn.velrimex.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.velrimex.model.InterfaceBean;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.util.AppLog;

import java.io.InputStream;

class ConfirmCaptchaTask extends AsyncTask {
    final ConfirmActivity activity;

    ConfirmCaptchaTask(ConfirmActivity activity) {
        this.activity = activity;
    }

    protected Bitmap loadCaptcha(String... strings) {
        Bitmap captcha = null;
        try {
            InterfaceBean bean = activity.requestService.getInterface(InterfaceType.PRE_RAND_CODE);
            // The random suffix makes the URL differ on every call, for example ...&0.4172 one
            // time and ...&0.9305 the next.
            bean.setUrl(bean.getUrl() + "&" + Math.random());
            InputStream inputStream = activity.httpService.requestStream(bean, null);
            captcha = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            AppLog.logErrorWithThrowable(activity.logTag, e.getMessage(), e);
        }

        return captcha;
    }

    protected void showCaptcha(Bitmap captcha) {
        if (captcha != null) {
            activity.randCodeButton.setImageBitmap(captcha);
        }
        // While passengers are still loading the dialog stays open; ConfirmPassengerLoadTask
        // cancels it itself when it finishes.
        if (activity.ticketInfoLoaded) {
            activity.progressDialog.cancel();
        }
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
