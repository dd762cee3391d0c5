/*
 * Moves from the splash screen to the login screen and finishes the splash, so Back does not
 * return to it.
 */
package cn.velrimex.activity;

import android.content.Intent;

class GoLoginRunnable implements Runnable {
    final SplashActivity activity;

    GoLoginRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
