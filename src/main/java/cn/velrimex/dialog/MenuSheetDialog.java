/*
 * Full-screen bottom-sheet menu that shows itself as soon as it is built and sends each entry to a
 * screen. The fifth entry depends on two values fixed at construction: the stored "isShare"
 * preference and a random draw from 0 to 7. With sharing off, it opens feedback. With sharing on,
 * a draw of 1 offers a share invitation, and any other draw sends the user to the app store page
 * to rate the app.
 */
package cn.velrimex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velrimex.activity.FeedbackActivity;
import cn.velrimex.activity.OrderActivity;
import cn.velrimex.activity.OrderNotCompleteActivity;
import cn.velrimex.activity.PassengerActivity;
import cn.velrimex.activity.TabActivity;
import cn.velrimex.service.PreferenceStore;

import com.velrimex.activity.R;

import java.util.Random;

public class MenuSheetDialog extends Dialog implements View.OnClickListener{

    private Activity activity;
    private ScrollView sheetView;
    private TextView shareText;

    /**
     * Read once from PreferenceStore when the dialog is built. onClick reuses this value, so the
     * entry's label and its action come from the same setting.
     */
    private boolean shareEnabled;
    /**
     * Drawn once per dialog and kept in a field, so the label chosen below and the action in
     * onClick agree for as long as this dialog exists.
     */
    private int randomChoice;

    public MenuSheetDialog(Activity act) {
        super(act, R.style.mydialog);
        activity = act;
        sheetView = (ScrollView) ScrollView.inflate(act, R.layout.custom_menu_sheet_base, null);
        LinearLayout actionView = (LinearLayout) sheetView.findViewById(R.id.action_sheet_actionView);
        Animation enter_anim = AnimationUtils.loadAnimation(act, R.anim.dialog_enter);
        actionView.startAnimation(enter_anim);

        LinearLayout layout = (LinearLayout) LinearLayout.inflate(act, R.layout.layout_message_setting, null);

        // The cancel entry has no case in onClick. Its click only triggers the cancel that onClick
        // always does first.
        TextView cancelText = (TextView) layout.findViewById(R.id.cancel);
        cancelText.setOnClickListener(this);

        RelativeLayout searchText = (RelativeLayout) layout.findViewById(R.id.tms_choice1);
        searchText.setOnClickListener(this);
        RelativeLayout ordersNotCompleteText = (RelativeLayout) layout.findViewById(R.id.tms_choice2);
        ordersNotCompleteText.setOnClickListener(this);

        RelativeLayout orderListText = (RelativeLayout) layout.findViewById(R.id.tms_choice3);
        orderListText.setOnClickListener(this);

        RelativeLayout passengerText = (RelativeLayout) layout.findViewById(R.id.tms_choice4);
        passengerText.setOnClickListener(this);

        RelativeLayout feedbackText = (RelativeLayout) layout.findViewById(R.id.tms_choice5);
        feedbackText.setOnClickListener(this);



        // When sharing is disabled, this label keeps the text defined in the layout.
        shareText = (TextView) layout.findViewById(R.id.tv_choose);

        shareEnabled = PreferenceStore.getInstance(act).getBooleanValue("isShare");

        // nextInt(8) returns 0 to 7, so the share label has a 1-in-8 chance and the rating label
        // gets the other 7.
        randomChoice = new Random().nextInt(8);

        if(shareEnabled){
            if(randomChoice == 1){
                shareText.setText("分享给好友");
            }
            else{
                shareText.setText("给五星好评");
            }
        }

        actionView.addView(layout);

        //set dialog attributes
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Same sizing as the logout sheet: for example, a 1920-pixel display with a 72-pixel frame
        // top gives a height of 1848.
        params.height = metrics.heightPixels - frame.top;
        params.width = metrics.widthPixels;

        getWindow().setWindowAnimations(android.R.anim.fade_in);

        setContentView(sheetView);
        show();
    }

    @Override
    public void onClick(View view) {
        // Cancelling first closes the menu whichever entry was tapped, including one with no
        // matching case.
        this.cancel();
        switch (view.getId()) {
            // Entries one to four each start a screen explicitly by class, using the host activity
            // as the context.
            case R.id.tms_choice1 : {
                Intent intent = new Intent();
                intent.setClass(activity, TabActivity.class);
                activity.startActivity(intent);
                break;
            }

            case R.id.tms_choice2: {
                Intent intent = new Intent();
                intent.setClass(activity, OrderNotCompleteActivity.class);
                activity.startActivity(intent);
                break;
            }

            case R.id.tms_choice3: {
                Intent intent = new Intent();
                intent.setClass(activity, OrderActivity.class);
                activity.startActivity(intent);
                break;
            }

            case R.id.tms_choice4: {
                Intent intent = new Intent();
                intent.setClass(activity, PassengerActivity.class);
                activity.startActivity(intent);
                break;
            }

            case R.id.tms_choice5: {
                if(shareEnabled){
                    if(randomChoice == 1){
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "好友推荐");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi,我正在使用" + activity.getResources().getString(R.string.app_name) +
                                "\n★★★★★随时随地订票，省时！\n★★★★★数万用户的共同选择！" +
                                "\n安装地址:http://a.myapp.com/h/single.jsp?appid=YOUR_APP_ID");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The chooser lets the user pick which app receives the plain-text subject
                        // and body.
                        activity.startActivity(Intent.createChooser(intent, "选择推荐方式"));
                    }
                    else{
                        // Looks up this app's own package name. If the lookup throws
                        // NameNotFoundException, pkgName keeps its initial value and the market
                        // URI is still built with it.
                        String pkgName = "";
                        try {
                            PackageManager pm = activity.getPackageManager();
                            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
                            pkgName = info.packageName;

                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        try {
                            // The market scheme needs an installed app store. Without one,
                            // startActivity throws ActivityNotFoundException, which is caught, so
                            // the tap does nothing more.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + pkgName )));
                        } catch (ActivityNotFoundException e) {
                            // no app store on this device
                        }

                    }
                }
                else{
                    // With sharing off, the fifth entry always opens FeedbackActivity.
                    Intent intent = new Intent();
                    intent.setClass(activity, FeedbackActivity.class);
                    activity.startActivity(intent);
                }

                break;
            }

        }
    }
}
