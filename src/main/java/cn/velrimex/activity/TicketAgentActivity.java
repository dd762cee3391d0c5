/*
 * Lists ticket agents around the user's location. onCreate configures a LocationClient and
 * registers AgentLocationListener. It then starts the client and asks for a fix, shows a waiting
 * message, finds the location and error views and binds the agent list to a TicketAgentAdapter.
 * Both the listener and the adapter receive this activity; onDestroy stops the client.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

import cn.velrimex.service.TicketAgentService;
import cn.velrimex.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class TicketAgentActivity extends BaseActivity {
	LocationClient locationClient = null;
	/**
	 * Built when the field is initialised, so it already exists when onCreate registers it.
	 */
	private BDLocationListener locationListener = new AgentLocationListener(this);
	TicketAgentService ticketAgentService;
	TextView locationText;
	TextView errorText;
	LinearLayout errorLayout;
	Double longitude;
	Double latitude;
	List agents = new ArrayList();
	TicketAgentAdapter adapter;
	private ListView agentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_agent);
		initTitle(this, "");
		StatService.onEvent(this, "ticketAgent", "open");
		ticketAgentService = TicketAgentService.getInstance(this);
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("");
		// With a 5000 ms scan span the client keeps requesting fixes until onDestroy stops it.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		locationClient.setLocOption(option);
		locationClient.start();
		progressDialog.showMessage("请稍候，定位中...");
		// locationClient was just assigned, so only isStarted decides here. The explicit request
		// goes out only if start() left the client running; otherwise a debug line is logged.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		} else
			AppLog.logDebug("", "locClient is null or not started");
		locationText = (TextView) findViewById(R.id.tv_lbs);
		errorLayout = (LinearLayout) findViewById(R.id.ll_error);
		errorText = (TextView) findViewById(R.id.tv_error);
		agentList = (ListView) findViewById(R.id.lv_ticket_agent);
		adapter = new TicketAgentAdapter(this, this);
		agentList.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// The client is stopped before the superclass teardown; it is always set in onCreate, so
		// it is non-null here.
		locationClient.stop();
		super.onDestroy();
	}

}
