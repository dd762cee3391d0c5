/*
 * Shows the confirmation screen for changing a ticket. It reads a pending order number and a token
 * from the intent and starts ResignLoadTask to fill the passenger and train views. submitResign
 * then either opens PayActivity or starts ResignSubmitTask. submitResign depends on
 * orderService.sequenceNo and resignType, and this class sets neither of them.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velrimex.model.MessageBean;
import cn.velrimex.service.OrderService;
import cn.velrimex.service.ResignService;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

public class ResignActivity extends BaseActivity {

	private OrderService orderService;
	ResignService resignService;

	TextView passengerName;
	TextView passengerIdTypeName;
	TextView passengerIdNo;
	TextView trainDate;
	TextView fromStationName;
	TextView toStationName;
	TextView stationTrainCode;
	TextView seatTypeName;
	TextView ticketPrice;
	TextView ticketTypeCode;
	TextView resignMsgView;
	Button resignButton;

	String notCompleteOrderNo;
	String token;
	String resignType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resign);
		initTitle(this, "确认（改签）");

		orderService = OrderService.getInstance(this);
		resignService = ResignService.getInstance(this);

		passengerName = (TextView) findViewById(R.id.passenger_name);
		passengerIdTypeName = (TextView) findViewById(R.id.passenger_id_type_name);
		passengerIdNo = (TextView) findViewById(R.id.passenger_id_no);

		trainDate = (TextView) findViewById(R.id.train_date);
		fromStationName = (TextView) findViewById(R.id.from_station_name);
		toStationName = (TextView) findViewById(R.id.to_station_name);
		stationTrainCode = (TextView) findViewById(R.id.station_train_code);
		seatTypeName = (TextView) findViewById(R.id.seat_type_name);

		ticketPrice = (TextView) findViewById(R.id.ticket_price);
		ticketTypeCode = (TextView) findViewById(R.id.ticket_type_code);
		resignMsgView = (TextView) findViewById(R.id.tv_resign_msg);
		resignButton = (Button) findViewById(R.id.btn_resign);

		Intent i = getIntent();
		// Both extras are null if the caller did not put them; here they are only logged.
		notCompleteOrderNo = i.getStringExtra("notCompleteOrderNo");
		token = i.getStringExtra("token");
		AppLog.logDebug(logTag, "notCompleteOrderNo:" + notCompleteOrderNo);
		AppLog.logDebug(logTag, "token:" + token);
		// The progress dialog is shown before the load task starts.
		progressDialog.show();
		new ResignLoadTask(this).execute();
	}

	// Type "P" goes on to payment, any other type submits the resign directly
	public void submitResign(View v) {
		// A null sequenceNo shows an error that sends the user to the official website to pay.
		if (orderService.sequenceNo != null) {
			if (StringUtils.isEqual(resignType, "P")) {
				StatService.onEvent(this, "resign", "btn_submit_resign_p");
				Intent intent = new Intent();
				intent.setClass(this, PayActivity.class);
				intent.putExtra("isResign", true);
				// PayActivity gets the order number and token held by orderService, not the intent
				// extras read in onCreate.
				intent.putExtra("notCompleteOrderNo", orderService.sequenceNo);
				intent.putExtra("token", orderService.token);
				startActivity(intent);
			} else {
				progressDialog.show();
				new ResignSubmitTask(this).execute();
			}
		} else {
			showResponseMessage(new MessageBean(false, "支付异常，请到官网进行支付！"));
		}
	}
}
