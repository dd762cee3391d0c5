/*
 * One countdown tick on the UI thread: shows the remaining time with its title. Once
 * remainingMillis drops below zero, it cancels the activity's countdown task so no further ticks
 * run.
 */
package cn.velrimex.activity;

class PayCountdownRunnable implements Runnable {
    final PayCountdownTask task;

    PayCountdownRunnable(PayCountdownTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        task.activity.showCountdown(task.activity.remainingMillis, task.activity.timeTitle);
        if (task.activity.remainingMillis < 0d) {
            task.activity.countdownTask.cancel();
        }

    }
}
