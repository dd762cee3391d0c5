/*
 * Shows the details and stops of one train. onCreate reads the train_no extra, which
 * TabActivity.queryTn sets, finds the header, error and content views and shows the number at
 * once. It then binds a TrainNumberAdapter to the list and shows the progress dialog. Finally it
 * starts LoadTrainNumberTask with the number as its only parameter.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrimex.activity.R;

import cn.velrimex.service.TrainQueryService;

import java.util.ArrayList;
import java.util.List;

public class TrainNumberActivity extends BaseActivity {

	private String trainNo;
	TrainQueryService trainQueryService;
	private ListView listView;
	private TextView trainNumberText;
	TextView trainTypeText;
	TextView trainNameText;
	TextView toNameText;
	TextView arrivalTimeText;
	TextView leaveTimeText;
	TextView durationText;
	TextView distanceText;
	TextView errorText;
	LinearLayout errorLayout;
	LinearLayout contentLayout;
	/**
	 * Starts empty and is not filled in this class; the adapter and the load task both receive
	 * this activity.
	 */
	List stations = new ArrayList();
	TrainNumberAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_number);
		initTitle(this, "");
		trainQueryService = TrainQueryService.getInstance(this);
		Intent intent = this.getIntent();
		trainNo = intent.getStringExtra("train_no");

		errorLayout = (LinearLayout) findViewById(R.id.ll_error);
		errorText = (TextView) findViewById(R.id.tv_error);
		contentLayout = (LinearLayout) findViewById(R.id.ll);
		trainNumberText = (TextView) findViewById(R.id.tv_train_number);
		trainTypeText = (TextView) findViewById(R.id.tv_train_type);

		trainNameText = (TextView) findViewById(R.id.tv_train_name);
		toNameText = (TextView) findViewById(R.id.tv_train_to_name);
		arrivalTimeText = (TextView) findViewById(R.id.tv_arrival_time);
		leaveTimeText = (TextView) findViewById(R.id.tv_leave_time);
		durationText = (TextView) findViewById(R.id.tv_lishi);
		distanceText = (TextView) findViewById(R.id.tv_km);

		// The number is shown before any data loads, so the header is filled even if the load
		// fails.
		trainNumberText.setText(trainNo);

		listView = (ListView) findViewById(R.id.list_view_tn);
		adapter = new TrainNumberAdapter(this, this);
		listView.setAdapter(adapter);
		// The dialog is shown before the task starts, so it covers the whole load.
		progressDialog.show();
		new LoadTrainNumberTask(this).execute(new String[]{trainNo});
	}
}
