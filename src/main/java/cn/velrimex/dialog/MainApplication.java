/*
 * Keeps a static list of activities so the app can close them all at once. exitApp finishes each
 * one in the order it was added, then ends the process with System.exit(0).
 */
package cn.velrimex.dialog;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * APP管理类，用于保存和关闭全局中的activity
 */
public class MainApplication extends Application {

    private static MainApplication instance = new MainApplication();

    /**
     * Activities are only added; nothing in this class removes them. An entry therefore stays
     * listed until exitApp runs.
     */
    private List activities = new ArrayList();

    private Boolean enabled = true;

    private MainApplication() {
    }

    public static MainApplication getInstance() {
        return instance;
    }

    // add Activity
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void setEnabled(Boolean enabled){
        this.enabled = enabled;
    }

    public void exitApp() {
        for (Iterator iterator = activities.iterator(); iterator.hasNext(); ) {
            Activity activity = (Activity) iterator.next();
            activity.finish();
        }

        System.exit(0);
    }

    public Boolean isEnabled(){
        return enabled;
    }
}
