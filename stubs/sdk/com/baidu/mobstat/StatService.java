// Stand-in for the Baidu statistics SDK, which no registry serves: it records nothing.
package com.baidu.mobstat;

import android.content.Context;

/**
 * Every method is empty, so nothing is recorded or sent, unlike Baidu's service.
 */
public class StatService {

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
