package cn.velrimex.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.mobstat.StatService;

import cn.velrimex.model.MessageBean;
import cn.velrimex.util.StringUtils;

/**
 * Submits a ticket change off the UI thread. The activity must already hold resignType,
 * resignService and progressDialog before execute is called.
 */
class ResignSubmitTask extends AsyncTask<String, Void, MessageBean> {
    final ResignActivity activity;

    ResignSubmitTask(ResignActivity activity) {
        this.activity = activity;
    }

    // 提交改签
    @Override
    protected MessageBean doInBackground(String... params) {
        MessageBean result;
        if (StringUtils.isEqual(activity.resignType, "N")) {
            StatService.onEvent(activity, "resign", "btn_submit_resign_n");
            result =activity.resignService.confirmResignN();
        } else if (StringUtils.isEqual(activity.resignType, "T")) {
            StatService.onEvent(activity, "resign", "btn_submit_resign_t");
            result = activity.resignService.confirmResignT();
        } else {
            // Any resignType other than "N" or "T" fails without calling the service or logging an
            // event.
            result = new MessageBean(false);
        }
        return result;
    }

    @Override
    protected void onPostExecute(MessageBean result) {
        activity.progressDialog.cancel();
        // 根据改签结果加载改签是否成功的提示
        activity.showResponseMessage(result);
        // 如果改签成功，进入订单页面
        if (result.isSuccess()) {
            StatService.onEvent(activity, "resign", "resign_success");
            // On success the order page opens on top; this activity is not finished.
            Intent intent = new Intent();
            intent.setClass(activity, OrderActivity.class);
            activity.startActivity(intent);
        } else {
            StatService.onEvent(activity, "resign", "resign_fail");
        }
    }
}
