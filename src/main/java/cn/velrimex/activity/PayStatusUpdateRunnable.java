package cn.velrimex.activity;

class PayStatusUpdateRunnable implements Runnable {
    final PayStatusPollTask task;

    PayStatusUpdateRunnable(PayStatusPollTask task) {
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
