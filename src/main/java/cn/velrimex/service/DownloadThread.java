/*
 * Fetches the update APK on its own thread and reports back to UpdateService through the service's
 * handler. It shares three fields with the service: the downloading flag, the last reported
 * percent in progress, and apkFile, which must be set before the end message because the handler
 * reads it.
 */
package cn.velrimex.service;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import cn.velrimex.util.AppLog;

/**
 * Downloads the APK into the app's folder on external storage and reports progress (message 3
 * with the percent), the end (1) or a failure (2) to the service's handler.
 */
class DownloadThread extends Thread {
	final UpdateService service;
	private final String apkUrl;

	DownloadThread(UpdateService service, String apkUrl) {
		this.service = service;
		this.apkUrl = apkUrl;
	}

	@Override
	public void run() {
		// Cleared at the end on success and on failure alike, since the catch does not rethrow.
		service.downloading = true;
		try {
			File appDir = new File(Environment.getExternalStorageDirectory(), "/velrimex");
			appDir.mkdirs();
			// The file takes the URL's last path segment, so ".../files/velrimex-2.apk" becomes
			// "velrimex-2.apk".
			File apk = new File(appDir, apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
			URLConnection conn = new URL(apkUrl).openConnection();
			// getContentLength gives -1 when the size is unknown; percent then stays 0 and no
			// progress message is sent.
			int total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int len;
			int done = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				done += len;
				int percent = total > 0 ? done * 100 / total : 0;
				// Reports only in steps of at least five points: after 10, a reading of 14 is
				// skipped and 15 is sent.
				if (percent >= service.progress + 5) {
					service.progress = percent;
					service.handler.sendMessage(service.handler.obtainMessage(3, percent));
				}
			}
			fos.close();
			is.close();
			service.apkFile = apk;
			service.handler.sendEmptyMessage(1);
		} catch (Exception e) {
			AppLog.logErrorWithThrowable("UpdateService", e.getMessage(), e);
			service.handler.sendEmptyMessage(2);
		}
		service.downloading = false;
	}
}
