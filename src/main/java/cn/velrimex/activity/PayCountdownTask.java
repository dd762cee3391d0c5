/*
 * Timer tick for PayActivity. Timer threads must not touch views, so each run hands a
 * PayCountdownRunnable to the UI thread.
 */
package cn.velrimex.activity;

import java.util.TimerTask;

class PayCountdownTask extends TimerTask {
    final PayActivity activity;

    PayCountdownTask(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new PayCountdownRunnable(this));
    }

}
