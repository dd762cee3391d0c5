/*
 * Turns the download thread's messages into UI work on the given looper. Message 3 updates the
 * notification's text and bar, message 1 removes the notification and hands apkFile to installApk,
 * and message 2 shows the failure text; both 1 and 2 end the service.
 */
package cn.velrimex.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrimex.activity.R;

/**
 * Shows the download's progress in the notification; at the end it asks the package installer
 * to install the APK.
 */
class UpdateHandler extends Handler {
	final UpdateService service;
	private final Context context;

	UpdateHandler(UpdateService service, Looper looper, Context context) {
		// Messages run on this looper's thread, not on the download thread that sends them.
		super(looper);
		this.service = service;
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			// The object is the boxed percent the download thread passed to obtainMessage.
			int percent = (Integer) msg.obj;
			service.remoteViews.setTextViewText(R.id.tv_update_progress, percent + "%");
			service.remoteViews.setProgressBar(R.id.pb_update, 100, percent, false);
			// RemoteViews changes reach the screen only when the notification is posted again.
			service.notificationManager.notify(service.notificationId, service.notification);
			break;
		case 1:
			service.notificationManager.cancel(service.notificationId);
			service.installApk(service.apkFile, context);
			service.stopSelf();
			break;
		case 2:
			service.remoteViews.setTextViewText(R.id.tv_update_progress, "下载失败");
			service.notificationManager.notify(service.notificationId, service.notification);
			service.stopSelf();
			break;
		// Any other code is ignored.
		default:
			break;
		}
	}
}
