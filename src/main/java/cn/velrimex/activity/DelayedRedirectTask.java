package cn.velrimex.activity;

import android.os.SystemClock;

/**
 * 延迟跳转任务
 *
 */
class DelayedRedirectTask implements Runnable {

    DelayedRedirectTask(SubmitOrderTask2 submitOrderTask2) {
        this.task = submitOrderTask2;
    }

    final SubmitOrderTask2 task;

    @Override
    public void run() {
        SystemClock.sleep(3000L);
        this.task.activity.gotoOrderNotComplete();
    }
}
