/*
 * Submits the change order with the given form map through orderService.submitOrder, passing true,
 * off the UI thread. The JSON content of the reply is then read on the UI thread. A reply with
 * content shows an order-created or queue message in the progress dialog, records a statistics
 * event and starts DelayedRedirectTask on a new thread. An empty reply or unreadable JSON loads a
 * new captcha with ConfirmResignCaptchaTask and shows an error.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import com.baidu.mobstat.StatService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.velrimex.model.MessageBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;

/**
 * 重新提交改签
 *
 */
class SubmitResignOrderTask extends AsyncTask<Map, Integer, MessageBean> {

    SubmitResignOrderTask(ConfirmResignActivity confirmResignActivity) {
        this.activity = confirmResignActivity;
    }

    final ConfirmResignActivity activity;


    @Override
    protected MessageBean doInBackground(Map... params) {
        return submitOrder(params[0]);
    }

    @Override
    protected void onPostExecute(MessageBean result) {
        handleSubmitResult(result);
    }

    protected MessageBean submitOrder(Map params) {
        MessageBean resultBean = null;
        try {
            resultBean = this.activity.orderService.submitOrder(params, true);
        } catch (Exception e) {
            // Any exception is logged and replaced by a new MessageBean, so onPostExecute never
            // receives null.
            AppLog.logErrorWithThrowable(this.activity.logTag, "" , e);
            resultBean = new MessageBean();
        }
        return resultBean;
    }

    protected void handleSubmitResult(MessageBean result) {
        this.activity.progressDialog.cancel();
        if (StringUtils.isNotEmpty(result.getContent())) {
            try {
                JSONObject content = new JSONObject(result.getContent());
                String orderId = "";
                // Each of the four fields defaults to an empty string when it is missing or JSON
                // null, so the message choice below only looks at non-empty values.
                if (!content.isNull("orderId")) {
                    orderId = content.getString("orderId");
                }
                String waitTime = "";
                if (!content.isNull("waitTime")) {
                    waitTime = content.getString("waitTime");
                }
                String waitCount = "";
                if (!content.isNull("waitCount")) {
                    waitCount = content.getString("waitCount");
                }
                String requestId = "";
                if (!content.isNull("requestId")) {
                    requestId = content.getString("requestId");
                }
                String orderReturnInfo = "订单已经生成，正在为您跳转...";
                // An order id takes precedence over a queue wait, and with neither the generic
                // created message stays; for example, waitTime "30" with waitCount "5" and no
                // orderId gives the queue message saying 5 people are ahead.
                if (StringUtils.isNotEmpty(orderId)) {
                    orderReturnInfo = "订单号【" + orderId + "】已经生成，正在为您跳转...";
                } else if (StringUtils.isNotEmpty(waitTime)) {
                    Integer waitS = Integer.valueOf(waitTime);
                    orderReturnInfo = "您需要排队等待," + "大约在您前面排队的有" + waitCount + "人";
                }
                // The event is recorded for every reply whose content parsed, queue replies
                // included.
                StatService.onEvent(this.activity, "confirm_resign", "submit_order_success");
                this.activity.progressDialog.showMessage(orderReturnInfo);
                // DelayedRedirectTask is given this task and runs on a new plain thread rather
                // than the UI thread.
                Runnable gotoOrderNotComplete = new DelayedRedirectTask(this);
                Thread thread = new Thread(gotoOrderNotComplete);
                thread.start();
            } catch (JSONException e) {
                // Content that does not parse as a JSON object lands here, after the progress
                // dialog has already been hidden.
                AppLog.logDebugWithThrowable(this.activity.logTag, "" , e);
                // 重新生成验证码
                new ConfirmResignCaptchaTask(this.activity).execute(new String[0]);                            // 订单提交失败提示
                this.activity.showToast("数据异常，请稍后再试");
            }
        } else {
            // 重新生成验证码
            new ConfirmResignCaptchaTask(this.activity).execute(new String[0]);                            // 订单提交失败提示
            // Without content, the reply's own message is shown as it is.
            this.activity.showResponseMessage(result);
        }
    }
}
