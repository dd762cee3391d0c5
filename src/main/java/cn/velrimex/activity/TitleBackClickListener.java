/*
 * Back button handler for the title bar: it finishes the activity passed as parent to
 * initTitleBar, which may differ from the BaseActivity that owns the bar.
 */
package cn.velrimex.activity;

import android.app.Activity;
import android.view.View;

class TitleBackClickListener implements View.OnClickListener {
    final BaseActivity parent;
    private final Activity activity;

    TitleBackClickListener(BaseActivity parent, Activity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
