/*
 * Runnable that blocks whatever thread runs it for three seconds, then calls gotoOrderNotComplete
 * on the activity held by the given SubmitResignOrderTask.
 */
package cn.velrimex.activity;

import android.os.SystemClock;

/**
 * 延迟跳转任务
 *
 */
class DelayedRedirectTask implements Runnable {

    DelayedRedirectTask(SubmitResignOrderTask task) {
        this.task = task;
    }

    final SubmitResignOrderTask task;

    @Override
    public void run() {
        SystemClock.sleep(3000L);
        this.task.activity.gotoOrderNotComplete();
    }
}
