/*
 * Lists the user's saved passengers: the adapter is bound first, then the progress dialog is shown
 * and LoadPassengersTask loads the list in the background. The add button starts
 * AddPassengerActivity after logging a stats event.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;
import cn.velrimex.service.PassengerService;

import java.util.ArrayList;
import java.util.List;

public class PassengerActivity extends BaseActivity {

	ListView passengerList;
	PassengerService passengerService;
	List passengers = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger);
		this.initTitle(this, "");
		passengerService = PassengerService.getInstance(PassengerActivity.this);
		passengerList = (ListView) findViewById(R.id.list_passenger);
		// The adapter gets the activity, so it can reach the service and the list fields.
		passengerList.setAdapter(new PassengerAdapter(this, PassengerActivity.this));
		//开启等待进度条
		progressDialog.show();
		// 加载数据到列表中
		new LoadPassengersTask(PassengerActivity.this).execute(new String[0]);
		
	}
	
	//添加新常用联系人
	public void addPassenger(View view){

		StatService.onEvent(this, "passenger","btn_add_passenger");
		// This screen stays on the back stack, so returning from the add screen lands back here.
		Intent intent = new Intent(PassengerActivity.this, AddPassengerActivity.class);
		this.startActivity(intent);
	}

}
