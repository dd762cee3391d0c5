/*
 * Common base for the app's screens. onCreate registers the activity with the application and
 * fetches the shared preference, HTTP and interface-config singletons. It also creates a loading
 * dialog, sets StatService options, and shows a toast when no network is up or when the installed
 * package name differs from the expected one. Subclasses call one of the initTitle overloads after
 * setting their content view, because those look up the title bar views by id. The back key
 * finishes the screen, the menu key opens a logout sheet, and pause and resume are reported to
 * StatService.
 */
package cn.velrimex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velrimex.session.SessionUtil;
import cn.velrimex.model.MessageBean;
import cn.velrimex.service.ConfigManager;
import cn.velrimex.service.InterfaceService;
import cn.velrimex.service.PreferenceStore;
import cn.velrimex.dialog.LoadingDialog;
import cn.velrimex.dialog.LogoutSheetDialog;
import cn.velrimex.dialog.MainApplication;
import cn.velrimex.dialog.ToastHelper;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

public class BaseActivity extends Activity {
    /**
     * Simple name of the runtime subclass, so log lines from any subclass are tagged with that
     * subclass's own name.
     */
    protected final String logTag = this.getClass().getSimpleName();
    protected String appName;
    protected String packageName;
    protected LoadingDialog progressDialog;
    protected TextView titleLeftButton;
    protected ImageView titleRightImage;
    private TextView titleName;
    protected PreferenceStore preferenceStore;
    protected InterfaceService httpService;
    protected ConfigManager requestService;

    /**
     * Returns 0 when the mobile network is connected or connecting, 1 when only Wi-Fi is, and -1
     * otherwise. Mobile is checked first, so a device with both up yields 0.
     */
    protected int checkNetworkStatus() {
        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // 设备不支持的网络类型返回null
        NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo leaves the state null, which matches neither CONNECTED nor CONNECTING
        // and falls through to the next case.
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

        // 蜂窝2G,3G等网络
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            return 0;
        }
        // WI-FI网络
        else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            return 1;
        }
        // 无网络
        else {
            return -1;
        }
    }

    /**
     * Uses the app name as title and asks for both the back and menu controls; the menu image
     * still depends on the login check.
     */
    protected void initTitle(Activity parent) {
        this.initTitle(parent, getResources().getString(R.string.app_name));
    }

    protected void initTitle(Activity parent, String title) {
        this.initTitleBar(parent, title, true, true);
    }

    /**
     * When showBack is false the back button is hidden. The menu image shows only if showMenu
     * is set and a session is logged in. Both click handlers act on parent, not necessarily this
     * activity.
     */
    protected void initTitleBar(Activity parent, String title, boolean showBack, boolean showMenu) {
        // These ids are looked up on this activity, not on parent, so they must exist in the
        // layout the subclass has already set.
        titleName = (TextView) findViewById(R.id.ivTitleName);
        titleName.setText(title);

        titleLeftButton = (TextView) findViewById(R.id.ivTitleBtnLeft);

        if (!showBack) {
            titleLeftButton.setVisibility(View.INVISIBLE);
        }

        titleRightImage = (ImageView) findViewById(R.id.ivTitleBtnRightImage);
        // The click listener is still attached when the image is hidden; INVISIBLE keeps its space
        // in the title bar.
        if (!showMenu || !SessionUtil.isLoggedIn(this)) {
            titleRightImage.setVisibility(View.INVISIBLE);
        }
        titleRightImage.setOnClickListener(new TitleRightClickListener(this, parent));

        titleLeftButton.setText(getResources().getString(R.string.btn_back));
        titleLeftButton.setOnClickListener(new TitleBackClickListener(this, parent));
    }

    protected void initTitleBar(Activity parent, boolean showBack, boolean showMenu) {
        this.initTitleBar(parent, getResources().getString(R.string.app_name), showBack, showMenu);
    }

    /**
     * Shows nothing when the bean is null or its message is empty; the bean's success flag is
     * passed to ToastHelper along with the text.
     */
    protected void showResponseMessage(MessageBean messageBean) {
        if (messageBean != null) {
            String messageStr = messageBean.getMessage();
            if (StringUtils.isNotEmpty(messageStr)) {
                ToastHelper.showToast(BaseActivity.this, messageStr, Toast.LENGTH_SHORT, messageBean.isSuccess());
            }
        }
    }

    /**
     * Skips empty text and always passes false as the success flag.
     */
    protected void showToast(String messageStr) {
        if (StringUtils.isNotEmpty(messageStr)) {
            ToastHelper.showToast(BaseActivity.this, messageStr, Toast.LENGTH_SHORT, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content view is set, so subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainApplication.getInstance().addActivity(this);

        preferenceStore = PreferenceStore.getInstance(this);
        httpService = InterfaceService.getInstance(this);
        requestService = ConfigManager.getInstance(this);
        progressDialog = new LoadingDialog(this, R.style.MyDialog);

        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1);
        StatService.setSessionTimeOut(100);

        appName = getResources().getString(R.string.app_name);

        // 检查网络状态
        if (this.checkNetworkStatus() == -1) {
            showToast("网络未连接");
        }

        // 检查软件包是否有问题
        try {
            // Reads this app's own package name through PackageManager and compares it with a
            // fixed expected name. A mismatch only shows a toast, and a lookup failure only logs,
            // leaving packageName null.
            packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            if (!StringUtils.isEqual(packageName, "com.velrimex.activity")) {
                showToast("软件包错误，将无法正常使用");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logErrorWithThrowable(logTag, e.getMessage(), e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown runs first for every key and its result is discarded; the method returns
        // false even after handling back or menu.
        super.onKeyDown(keyCode, event);
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            new LogoutSheetDialog(this).show();
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
