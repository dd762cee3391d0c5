/*
 * Waits three seconds on its own thread, then calls goToOrderNotComplete on the activity of the
 * SubmitOrderTask that started it.
 */
package cn.velrimex.activity;

import android.os.SystemClock;

class OrderDelayRunnable implements Runnable {
    final SubmitOrderTask task;

    OrderDelayRunnable(SubmitOrderTask task) {
        this.task = task;
    }

    public void run() {
        SystemClock.sleep(3 * 1000);
        task.activity.goToOrderNotComplete();
    }
}
