package cn.velrimex.activity;

import java.util.TimerTask;

class PayStatusPollTask extends TimerTask {
    final PayActivity activity;

    PayStatusPollTask(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new PayStatusUpdateRunnable(this));
    }

}
