/*
 * Handles a row's download button: starts UpdateService with the app's download url in the intent,
 * then logs the app name under the activity's log tag.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import cn.velrimex.model.AppBean;
import cn.velrimex.service.UpdateService;
import cn.velrimex.util.AppLog;

class AppDownloadClickListener implements View.OnClickListener {
    /**
     * The app of the row the button was bound to, fixed when the row was bound.
     */
    private final AppBean update;
    final AppAdapter adapter;

    AppDownloadClickListener(AppAdapter adapter, AppBean update) {
        this.adapter = adapter;
        this.update = update;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, UpdateService.class);
        // UpdateService receives the download url under the key "url".
        intent.putExtra("url", update.getDownloadUrl());
        adapter.activity.startService(intent);
        AppLog.logDebug(adapter.activity.logTag, update.getName());
    }
}
