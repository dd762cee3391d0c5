/*
 * Places a phone call to the number in the start intent's "phone_num" extra by launching an
 * ACTION_CALL activity. If that extra is missing, the service stops itself. Binding is not
 * supported.
 */
package cn.velrimex.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;

public class DialService extends Service{
	
	private String phoneNumber;
	private boolean speaker;
	private int retryCount;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 框架内置方法
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent!=null){
			this.phoneNumber = intent.getStringExtra("phone_num");
			this.speaker     = intent.getBooleanExtra("speaker",false);
			this.retryCount  = intent.getIntExtra("retry_count",0);
			
			// The "speaker" and "retry_count" extras are stored but not read by dial.
			if(this.phoneNumber==null){
				stopSelf();
			}else{
				dial();
			}
		}
	}

	public void dial(){
		Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+this.phoneNumber));
		// A Service has no task of its own, so starting an activity from it needs NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
