/*
 * Shows one or more ticket agents as labelled markers on a Baidu map and then starts periodic
 * device location updates. onCreate initialises the map manager before inflating the layout that
 * holds the map view. It then gathers agents from two optional intent extras into ticketAgents and
 * calls addMarkers, which builds one overlay per agent and centres on the first. Last, it
 * configures and starts the location client, whose results go to locationListener. The lifecycle
 * overrides pass pause, resume and destroy on to the map view and to the manager while it is still
 * set.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velrimex.activity.R;
import cn.velrimex.model.TicketAgent;
import cn.velrimex.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity {

	private BMapManager mapManager = null;
	MapView mapView = null;
	LocationClient locationClient = null;
	/**
	 * Built when the field is initialised, with a reference to this activity; it is registered
	 * with the location client in onCreate.
	 */
	private BDLocationListener locationListener = new MapLocationListener(this);
	/**
	 * Filled in onCreate: the single-agent extra comes first, so that agent becomes the map centre
	 * in addMarkers.
	 */
	private List<TicketAgent> ticketAgents = new ArrayList<TicketAgent>();

	private void addMarkers() {

		mapView = (MapView) this.findViewById(R.id.bmapsView);
		mapView.setBuiltInZoomControls(true);
		MapController mMapController = mapView.getController();
		// Fixed street-level zoom, applied whether or not any agent is shown.
		mMapController.setZoom(17);

		// Clearing first means a repeated call replaces the markers instead of stacking duplicate
		// overlays.
		mapView.getOverlays().clear();

		int index = 0;
		for (TicketAgent ticketAgent : ticketAgents) {

			// The map point takes integer microdegrees, e.g. latitude 39.915 becomes 39915000; the
			// cast truncates any fraction beyond six decimals.
			GeoPoint point = new GeoPoint((int) (ticketAgent.getLatitude() * 1E6),
					(int) (ticketAgent.getLongitude() * 1E6));
			// Only the first agent centres the map; with an empty list the centre is never set.
			if (index == 0) {
				mMapController.setCenter(point);
			}
			// Each agent gets its own fresh bitmap because its name is drawn into it, and the copy
			// is mutable because a Canvas can only draw into a mutable bitmap.
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.marker).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bm);
			TextPaint textPaint = new TextPaint();
			textPaint.setAntiAlias(true); // 抗锯齿
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(18);
			textPaint.setStyle(Paint.Style.STROKE);
			//要绘制的文字
			StaticLayout layout = new StaticLayout(ticketAgent.getName(), textPaint,
					bm.getWidth()-2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
			// Shifts the text 4 px in from the marker's top-left corner; the layout width of
			// bitmap width minus 2 makes long names wrap onto more lines.
			canvas.translate(4, 4);

			layout.draw(canvas);

			BitmapDrawable bd = new BitmapDrawable(bm); 

			OverlayItem overlayItem = new OverlayItem(point, ticketAgent.getName(),
					ticketAgent.getAddress());
			overlayItem.setMarker(bd);

			// Each agent gets a separate overlay holding exactly one item, all sharing this map
			// view.
			MapOverlay mOverlay = new MapOverlay(this, bd, mapView);
			mOverlay.addItem(overlayItem);
			mapView.getOverlays().add(mOverlay);
			index++;
		}
		// Redraws the map so that the overlays changed above become visible.
		mapView.refresh();
	}

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 初始化地图
		mapManager = new BMapManager(getApplication());
		mapManager.init("", null);

		// Inflated only after the map manager is initialised, because the layout contains the map
		// view.
		setContentView(R.layout.activity_map);

		initTitle(this, "");

		Intent intent = getIntent();
		// Absent when the caller passes only a list; a null result is skipped.
		TicketAgent ticketAgent = (TicketAgent) intent
				.getSerializableExtra("ticketAgentBean");
		if (ticketAgent != null) {
			ticketAgents.add(ticketAgent);
		}

		// Raw cast from the serializable extra, hence the unchecked warning suppressed on the
		// method; when both extras are present, both the single agent and the list are shown.
		List<TicketAgent> ticketAgentList = (List<TicketAgent>) intent
				.getSerializableExtra("ticketAgentBeanList");

		if (ticketAgentList != null) {
			ticketAgents.addAll(ticketAgentList);
		}
		//添加地图覆盖物
		addMarkers();

		// 设置定位参数
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener); 
		// A 5000 ms scan span asks for a new fix every five seconds, each delivered to
		// locationListener.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType(""); // 设置坐标类型
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true); // 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		locationClient.setLocOption(option);
		// 启动定位
		locationClient.start();

		// A single fix is requested only when start has taken effect; otherwise just a debug line
		// is logged.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		} else
			AppLog.logDebug("", "locClient is null or not started");
	}

	@Override
	protected void onDestroy() {

		// Tears down the map view and location updates first, then the manager, which is nulled so
		// that later pause or resume calls skip it.
		mapView.destroy(); 
		locationClient.stop();
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// The map view is paused before its manager is stopped; onResume restarts them in the same
		// order.
		mapView.onPause(); 
		if (mapManager != null) {
			mapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume(); 
		if (mapManager != null) {
			mapManager.start();
		}
		super.onResume();
	}

}
