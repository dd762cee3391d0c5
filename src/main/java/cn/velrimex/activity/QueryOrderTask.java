/*
 * Runs an order request in the background, then works on the ConfirmResignActivity it was built
 * with. doInBackground hands two strings to the activity's orderService. onPostExecute fills the
 * price and original-order views and adds matching contact rows. It then either starts a
 * ConfirmResignCaptchaTask or shows the error and leaves the screen. The UI step reads
 * orderService's seatInfo and trainInfo fields, so it relies on state that the service keeps
 * between the two phases.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import java.util.List;

import cn.velrimex.model.MessageBean;
import cn.velrimex.model.PassengerBean;
import cn.velrimex.util.StringUtils;

/**
 * 查询订单任务
 *
 */
class QueryOrderTask extends AsyncTask<String, Integer, MessageBean> {

    QueryOrderTask(ConfirmResignActivity confirmResignActivity) {
        this.activity = confirmResignActivity;
    }

    final ConfirmResignActivity activity;

    @Override
    protected MessageBean doInBackground(String... params) {
        return queryOrder(params);
    }

    @Override
    protected void onPostExecute(MessageBean result) {
        handleQueryResult(result);
    }

    /**
     * Expects params[0] to be the buy parameters and params[1] the train date. Passing fewer than
     * two params throws ArrayIndexOutOfBoundsException here, on the background thread.
     */
    protected MessageBean queryOrder(String[] params) {
        String buyParams = params[0];
        String trainDate = params[1];
        return this.activity.orderService.submitOrderRequest(buyParams, trainDate);
    }

    /**
     * Contact rows are added only when seatInfo is non-empty. The result's success flag then
     * decides, on its own, whether a captcha task starts or the activity finishes.
     */
    protected void handleQueryResult(MessageBean result) {
        if (StringUtils.isNotEmpty(this.activity.orderService.seatInfo)) {
            this.activity.priceText.setVisibility(View.VISIBLE);
            this.activity.priceText.setText(this.activity.orderService.seatInfo);
            this.activity.oldMsgText.setVisibility(View.VISIBLE);
            this.activity.oldMsgText.setText(this.activity.orderService.trainInfo);
            // 显示原订单相关联系人
            List<PassengerBean> contactPassengerList = this.activity.passengerService.loadLocalPassengers();
            // Fetches passengers when the local list is null or empty. If the fetch throws, the
            // exception is printed and the loop below runs with whatever the list held before.
            if (contactPassengerList == null || contactPassengerList.size() == 0) {
                try {
                    contactPassengerList = this.activity.passengerService.fetchPassengers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A passenger is shown when its ID number occurs anywhere inside trainInfo, using a
            // plain substring match.
            for (PassengerBean passengerBean : contactPassengerList) {
                if (this.activity.orderService.trainInfo.contains(passengerBean.getPassengerIdNo())) {
                    this.activity.addPassengerItem(passengerBean);
                }
            }
        }
        // 订单查询成功
        if (result.isSuccess()) {
            // 重新生成验证码
            new ConfirmResignCaptchaTask(this.activity).execute(new String[0]);
        }
        else {
            // 取消进度条
            this.activity.progressDialog.cancel();
            // 显示错误信息
            this.activity.showResponseMessage(result);
            Intent intent = new Intent();

            // A failure message that contains the unfinished-order text leads to
            // OrderNotCompleteActivity, and any other failure leads to TabActivity. In both cases
            // the current activity finishes.
            if (result.getMessage().contains("还有未处理的订单")) {
                intent.setClass(this.activity, OrderNotCompleteActivity.class);
            } else {
                intent.setClass(this.activity, TabActivity.class);
            }
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

}
