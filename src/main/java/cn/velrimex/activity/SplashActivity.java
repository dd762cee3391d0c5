/*
 * Shows the splash layout and posts GoLoginRunnable on a Handler created on the main thread, which
 * runs it on that thread after SPLASH_DELAY_MS.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.os.Handler;

import com.velrimex.activity.R;

/**
 * Start screen: shows the splash layout, then GoLoginRunnable opens the login screen.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the login screen opens.
     */
    static final long SPLASH_DELAY_MS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new GoLoginRunnable(this), SPLASH_DELAY_MS);
    }
}
