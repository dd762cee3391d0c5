/*
 * Submits the order parameters in the background and handles the reply on the UI thread. Any
 * exception from submitOrder becomes an empty MessageBean. Non-empty content is parsed as JSON
 * into order id, wait time, wait count and request id, and a tip is built from them. The tip is
 * shown in the progress dialog, an analytics event is recorded, and an OrderDelayRunnable thread
 * opens the unfinished-order screen three seconds later. Empty content or bad JSON reloads the
 * captcha and shows an error instead.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import cn.velrimex.model.MessageBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;

import com.baidu.mobstat.StatService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SubmitOrderTask extends AsyncTask {
    final ConfirmActivity activity;

    SubmitOrderTask(ConfirmActivity activity) {
        this.activity = activity;
    }

    protected MessageBean submitOrder(Map... maps) {
        // Only the first map is used, so execute must be given at least one.
        Map parameters = maps[0];
        MessageBean messageBean;
        try {
            messageBean = activity.orderService.submitOrder(parameters, false);
        } catch (Exception e) {
            AppLog.logErrorWithThrowable(activity.logTag, "", e);
            messageBean = new MessageBean();
        }

        return messageBean;
    }

    protected void handleSubmitResult(MessageBean messageBean) {
        // The dialog is cancelled first and then reused below through showMessage for the success
        // tip.
        activity.progressDialog.cancel();
        if (StringUtils.isNotEmpty(messageBean.getContent())) {
            try {
                JSONObject jsonObject = new JSONObject(messageBean.getContent());
                String orderId;
                // isNull is true both for a missing key and for JSON null, and either case gives
                // an empty string.
                if (!jsonObject.isNull("orderId")) {
                    orderId = jsonObject.getString("orderId");
                } else {
                    orderId = "";
                }
                String waitTime;
                if (!jsonObject.isNull("waitTime")) {
                    waitTime = jsonObject.getString("waitTime");
                } else {
                    waitTime = "";
                }
                String waitCount;
                if (!jsonObject.isNull("waitCount")) {
                    waitCount = jsonObject.getString("waitCount");
                } else {
                    waitCount = "";
                }
                String requestId;
                if (!jsonObject.isNull("requestId")) {
                    requestId = jsonObject.getString("requestId");
                } else {
                    requestId = "";
                }

                String tipStr = "订单已经生成，正在为您跳转...";
                // An order id takes precedence. With orderId "E1" the tip names the order; with no
                // orderId, waitTime "30" and waitCount "5", the tip says 5 people are queued
                // ahead.
                if (StringUtils.isNotEmpty(orderId)) {
                    tipStr = "订单号【" + orderId + "】已经生成，正在为您跳转...";
                } else if (StringUtils.isNotEmpty(waitTime)) {
                    Integer intWaitTime = Integer.valueOf(waitTime);
                    tipStr = "您需要排队等待,大约在您前面排队的有" + waitCount + "人";
                }

                StatService.onEvent(activity, "confirm", "submit_order_success");
                activity.progressDialog.showMessage(tipStr);

                // 延迟等待后跳转
                Thread thread = new Thread(new OrderDelayRunnable(this));
                thread.start();
            } catch (JSONException e) {
                AppLog.logDebugWithThrowable(activity.logTag, "", e);

                // Malformed content is logged at debug level, a new captcha is loaded, and a
                // generic data-error toast is shown.
                new ConfirmCaptchaTask(activity).execute(new String[0]);
                activity.showToast("数据异常，请稍后再试");
            }
        } else {
            // Empty content, including the bean built after an exception, reloads the captcha and
            // shows the bean's own message, if it has one.
            new ConfirmCaptchaTask(activity).execute(new String[0]);
            activity.showResponseMessage(messageBean);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return submitOrder((Map[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleSubmitResult((MessageBean) result);
    }
}
