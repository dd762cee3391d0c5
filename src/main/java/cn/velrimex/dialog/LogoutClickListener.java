/*
 * Default right-button action for MessageDialog: it clears the stored session, reports a logout
 * click event, and then asks MainApplication to finish every registered activity and end the
 * process.
 */
package cn.velrimex.dialog;

import android.view.View;

import com.baidu.mobstat.StatService;

import cn.velrimex.session.SessionUtil;

class LogoutClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    LogoutClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        SessionUtil.clearSession(dialog.context);
        // 注销统计
        StatService.onEvent(dialog.context, "logout", "click");
        // 销毁Activities
        MainApplication.getInstance().exitApp();
    }
}
