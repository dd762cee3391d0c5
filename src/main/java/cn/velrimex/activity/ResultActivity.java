/*
 * Lists trains for a route and a date. The station codes, date and train class come from the
 * intent, and LoadTrainsTask loads the trains. The previous-day and next-day buttons move
 * travelDate by one day, reload, and refresh the header, which shows the date and the route's
 * station names. The query row opens TabActivity, and the refresh icon in the title bar uses
 * RefreshClickListener.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velrimex.model.NameValueBean;
import cn.velrimex.service.StationService;
import cn.velrimex.service.TrainQueryService;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.DateUtils;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

public class ResultActivity extends BaseActivity implements View.OnClickListener {

	ExpandableListView resultList;
	private Button firstDateButton;
	private Button lastDateButton;
	private LinearLayout queryLayout;

	boolean isResign;
	String fromStationCode;
	String toStationCode;
	String travelDate;
	String trainClass;
	TrainQueryService trainQueryService;
	// 查询出错
	TextView errorText;
	LinearLayout errorLayout;

	public void updateTitle(String date) {
		TextView dateView = (TextView) findViewById(R.id.tx_result_date);
		TextView trainView = (TextView) findViewById(R.id.tx_result_train);

		StringBuilder trainSb = new StringBuilder();
		// Station names are looked up by code; if either code is unknown, the route text is left
		// empty while the date is still shown.
		NameValueBean fromSv = StationService.findByCode(fromStationCode);
		NameValueBean toSv = StationService.findByCode(toStationCode);

		if (fromSv != null && toSv != null) {
			trainSb.append(fromSv.getName()).append("-")
					.append(toSv.getName());
		}

		dateView.setText(date);
		trainView.setText(trainSb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_first_date:
			progressDialog.show();
			StatService.onEvent(this, "result", "btn_first_date");
			// travelDate is stored before the reload and the header update so both use the new
			// day, and repeated taps keep moving from the last date shown.
			travelDate = DateUtils.previousDay(travelDate);
			new LoadTrainsTask(ResultActivity.this).execute(fromStationCode,
					toStationCode, travelDate, trainClass);
			updateTitle(travelDate);
			break;
		case R.id.btn_last_date:
			progressDialog.show();
			StatService.onEvent(this, "result", "btn_last_date");
			// Same as the previous-day case, but moves one day forward.
			travelDate = DateUtils.nextDay(travelDate);
			new LoadTrainsTask(ResultActivity.this).execute(fromStationCode,
					toStationCode, travelDate, trainClass);
			updateTitle(travelDate);
			break;
		case R.id.ll_result_query:
			StatService.onEvent(this, "result", "ll_result_query");
			startActivity(new Intent(this, TabActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		initTitle(this);
		// titleRightImage is an inherited field, so it is filled in here after initTitle.
		titleRightImage = (ImageView) findViewById(R.id.ivTitleBtnRightImage);
		titleRightImage.setVisibility(View.VISIBLE);
		titleRightImage.setImageResource(R.drawable.e_icon_refresh);
		titleRightImage.setOnClickListener(new RefreshClickListener(this));
		trainQueryService = TrainQueryService.getInstance(this);
		errorLayout = (LinearLayout) findViewById(R.id.ll_error);
		errorText = (TextView) findViewById(R.id.tv_error);

		Intent i = getIntent();
		// Defaults to false when the caller sent no flag.
		isResign = i.getBooleanExtra("isResign", false);
		fromStationCode = i.getStringExtra("fromCode");
		toStationCode = i.getStringExtra("toCode");
		travelDate = i.getStringExtra("date");
		trainClass = i.getStringExtra("trainClass");

		firstDateButton = (Button) findViewById(R.id.btn_first_date);
		firstDateButton.setOnClickListener(this);

		lastDateButton = (Button) findViewById(R.id.btn_last_date);
		lastDateButton.setOnClickListener(this);

		queryLayout = (LinearLayout) findViewById(R.id.ll_result_query);
		queryLayout.setOnClickListener(this);

		AppLog.logDebug(logTag, fromStationCode);
		AppLog.logDebug(logTag, toStationCode);
		AppLog.logDebug(logTag, travelDate);
		AppLog.logDebug(logTag, trainClass);

		// The header is set before the first load, so it shows the requested date and route while
		// the trains are loading.
		updateTitle(travelDate);

		progressDialog.show();
		// The four arguments go in the order from, to, date and class, the same order used by the
		// day buttons in onClick.
		new LoadTrainsTask(this).execute(fromStationCode, toStationCode,
				travelDate, trainClass);
	}

}
