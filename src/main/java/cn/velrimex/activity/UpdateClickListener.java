/*
 * Click handler for an update prompt. When a URL is present, it records an update event and starts
 * UpdateService with the URL as the url extra. It then always cancels the prompt dialog, so a null
 * or empty URL only closes it.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.service.UpdateService;
import cn.velrimex.util.StringUtils;

import com.baidu.mobstat.StatService;

class UpdateClickListener implements View.OnClickListener {
    final LoginActivity activity;
    private final String url;
    private final MessageDialog dialog;

    UpdateClickListener(LoginActivity activity, String url,
                        MessageDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (StringUtils.isNotEmpty(url)) {
            StatService.onEvent(activity, "update", "update");
            Intent intent = new Intent(activity, UpdateService.class);
            intent.putExtra("url", url);
            activity.startService(intent);
        }
        dialog.cancel();
    }
}
