// Stand-in for the Baidu map SDK's engine, which no registry serves and which is not rebuilt
// here: there is no engine to start or stop.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    /**
     * Any key passes and the listener is never called.
     */
    public boolean init(String key, Object listener) {
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public void destroy() {
    }
}
