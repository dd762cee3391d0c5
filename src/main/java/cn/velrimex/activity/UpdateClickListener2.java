package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import cn.velrimex.model.AppBean;
import cn.velrimex.service.UpdateService;
import cn.velrimex.util.AppLog;

class UpdateClickListener2 implements View.OnClickListener {
    private final AppBean update;
    /**
     * This field is an AppAdapter; its own activity field supplies the context.
     */
    final AppAdapter activity;

    UpdateClickListener2(AppAdapter activity, AppBean update) {
        this.activity = activity;
        this.update = update;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.activity, UpdateService.class);
        // UpdateService receives the download url under the key "url".
        intent.putExtra("url", update.getDownloadUrl());
        activity.activity.startService(intent);
        AppLog.logDebug(activity.activity.logTag, update.getName());
    }
}
