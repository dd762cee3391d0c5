/*
 * Title bar menu-image handler: it opens a MenuSheetDialog on the activity passed as parent to
 * initTitleBar, not on the BaseActivity that built the bar.
 */
package cn.velrimex.activity;

import android.app.Activity;
import android.view.View;

import cn.velrimex.dialog.MenuSheetDialog;

class TitleRightClickListener implements View.OnClickListener {
    final BaseActivity parent;
    private final Activity activity;

    TitleRightClickListener(BaseActivity parent, Activity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    public void onClick(View v) {
        new MenuSheetDialog(activity).show();
    }
}
