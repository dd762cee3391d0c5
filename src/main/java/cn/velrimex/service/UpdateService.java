/*
 * Starts an APK update when started with a "url" extra. It posts a download notification built
 * from a custom layout, creates an UpdateHandler on the current looper, sends it an initial
 * message, and starts a DownloadThread for the URL. This service is passed to both the thread and
 * the handler. installApk opens the system package installer on a downloaded file.
 */
package cn.velrimex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import cn.velrimex.activity.LoginActivity;
import cn.velrimex.util.AppLog;

import com.velrimex.activity.R;

import java.io.File;

/**
 * 版本更新service
 *
 */
public class UpdateService extends Service {
	
	NotificationManager notificationManager;   
    Notification notification;   
    RemoteViews      remoteViews;
    UpdateHandler    handler;
    
    File apkFile = null;
   
    boolean downloading = false;
    int     progress = 0;
    /**
     * A fixed id, so every notify call with it replaces the same notification instead of adding
     * another.
     */
    int notificationId = 1234;
    
    /**
     * Opens the APK file as an Android package archive. NEW_TASK lets a non-Activity context start
     * the installer.
     */
    final void installApk(File apk, Context context) {  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setAction(android.content.Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");  
        context.startActivity(intent);   
    }  
    
    
	private void downloadApk(String apkUrl) {	
		new DownloadThread(this,apkUrl).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
	}


	@Override
    public int onStartCommand(Intent intent, int flags, int startId) { 
        AppLog.logDebug("UpdateService", "onStartCommand");
        if (intent == null) { // 被系统重启时没有intent，也就没有下载地址
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);     
        notification        = new Notification();   
        notification.icon   = android.R.drawable.stat_sys_download; 
        notification.tickerText = getString(R.string.app_name)+"更新";   
        notification.when       = System.currentTimeMillis(); 
        notification.defaults   = Notification.DEFAULT_LIGHTS;   
        
        remoteViews = new RemoteViews(getPackageName(),R.layout.layout_service_update);
        notification.contentView=remoteViews;
        
        Intent intentNtf=new Intent(this, LoginActivity.class);
        // Tapping the notification opens LoginActivity.
        PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intentNtf, 0);
        notification.setLatestEventInfo(this,"","",contentIntent);
        
        notificationManager.notify(notificationId, notification);
        
        // onStartCommand runs on the main thread, so the handler handles messages there; the first
        // message is what=3 with an Integer 0 as obj.
        handler = new UpdateHandler(this,Looper.myLooper(),this);
        Message msg = handler.obtainMessage(3,0);
        handler.sendMessage(msg);   
        
        // A missing extra passes null to the download thread unchanged.
        String apkUrl = intent.getStringExtra("url");
        this.downloadApk(apkUrl);  
       
        // With the default start mode, a restart by the system can deliver a null intent, which
        // the check at the top of this method handles.
        return super.onStartCommand(intent, flags, startId); 
	} 
}
