/*
 * Full-screen bottom sheet with a single logout entry that shows itself as soon as it is built.
 * Tapping logout closes the sheet and opens a MessageDialog to confirm. That dialog's default
 * buttons either cancel or log out and exit the app.
 */
package cn.velrimex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrimex.activity.R;

public class LogoutSheetDialog extends Dialog implements View.OnClickListener{

    private Activity activity;
    private ScrollView sheetView;

    public LogoutSheetDialog(Activity act) {
        super(act, R.style.mydialog);
        activity = act;
        sheetView = (ScrollView) ScrollView.inflate(act, R.layout.custom_menu_sheet_base, null);
        LinearLayout actionView = (LinearLayout) sheetView.findViewById(R.id.action_sheet_actionView);
        // The enter animation runs on the inner action container. It is separate from the window
        // animation set further down.
        Animation enter_anim = AnimationUtils.loadAnimation(act, R.anim.dialog_enter);
        actionView.startAnimation(enter_anim);

        LinearLayout layout = (LinearLayout) LinearLayout.inflate(act, R.layout.layout_logout, null);

        TextView logoutText = (TextView)layout.findViewById(R.id.logout);
        logoutText.setOnClickListener(this);

        actionView.addView(layout);

        //set dialog attributes
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The height is the display height minus the top of the visible frame. For example, 1920
        // minus 72 gives 1848, so the status bar area is left out.
        params.height = metrics.heightPixels - frame.top;
        params.width = metrics.widthPixels;

        getWindow().setWindowAnimations(android.R.anim.fade_in);

        setContentView(sheetView);
        show();
    }

    @Override
    public void onClick(View v) {
        // The sheet is cancelled before the click is handled, so it is gone before any follow-up
        // dialog appears.
        this.cancel();

        switch (v.getId()){
            case R.id.logout:{
                String appName = activity.getResources().getString(R.string.app_name);
                // No listeners are set, so MessageDialog uses its defaults: the left button
                // cancels, and the right button logs out and exits.
                MessageDialog dialog = new MessageDialog(activity, R.style.MyDialog,
                        "提示", "退出"+appName+"吗？", "取消", "退出");
                dialog.show();
                break;
            }
        }
    }
}
