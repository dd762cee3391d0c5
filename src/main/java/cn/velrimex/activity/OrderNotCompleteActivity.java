/*
 * Shows the user's unfinished order and lets them either pay it or cancel it. onCreate looks up
 * the error, order and button views, binds the list adapter, shows the progress dialog and starts
 * ShowIncompleteOrdersTask. payOrder relies on the sequence number and token held by the shared
 * OrderService. The resign flag picks both the target screen and the stats label.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;
import cn.velrimex.service.OrderService;
import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.model.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class OrderNotCompleteActivity extends BaseActivity {

	OrderService orderService;
	/**
	 * Chooses between the resign and pay flows in payOrder and the text passed to the cancel
	 * dialog; it stays false unless set from outside.
	 */
	boolean resign;
	TextView errorText;
	LinearLayout orderLayout;
	LinearLayout errorLayout;
	LinearLayout buttonLayout;
	Button payButton;
	Button cancelButton;
	ListView orderList;
	List orders = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_not_complete);
		initTitle(this, "");
		orderService = OrderService.getInstance(this);
		errorLayout = (LinearLayout) findViewById(R.id.ll_error);
		errorText = (TextView) findViewById(R.id.tv_error);
		orderLayout = (LinearLayout) findViewById(R.id.ll_order_not_complete);
		buttonLayout = (LinearLayout) findViewById(R.id.ll_order_not_btn);
		payButton = (Button) findViewById(R.id.btn_pay);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		orderList = (ListView) findViewById(R.id.lv_order_item);
		orderList.setAdapter(new IncompleteOrderAdapter(this,
				OrderNotCompleteActivity.this));
		// 开启进度条
		OrderNotCompleteActivity.this.progressDialog.show();
		// 执行并且显示未完成订单
		new ShowIncompleteOrdersTask(OrderNotCompleteActivity.this).execute(new String[0]);

	}

	// 执行支付
	public void payOrder(View view) {

		// Without a sequence number there is no order to pay, so a message is shown instead of
		// starting a new screen.
		if (orderService.sequenceNo != null) {
			Intent intent = new Intent();
			// Resign orders go to ResignActivity; all others go to PayActivity.
			if (resign) {
				StatService.onEvent(this, "order_not_complete",
						"btn_resign");
				intent.setClass(OrderNotCompleteActivity.this,
						ResignActivity.class);
			} else {
				StatService.onEvent(this, "order_not_complete",
						"btn_pay");
				intent.setClass(OrderNotCompleteActivity.this,
						PayActivity.class);
			}
			// These extra keys match the ones PayActivity reads for its PayTask arguments.
			intent.putExtra("notCompleteOrderNo",
					orderService.sequenceNo);
			intent.putExtra("token", orderService.token);
			startActivity(intent);
		} else {
			showResponseMessage(new MessageBean(false, "支付异常，请到官网进行支付！"));
		}

	}

	// 取消订单
	public void cancelOrder(View view) {

		StatService.onEvent(this, "order_not_complete",
				"btn_cancel_order");
		// Cancelling only opens a confirmation dialog; the order is cancelled only when its right
		// button is pressed.
		MessageDialog messageDialog = new MessageDialog(
				OrderNotCompleteActivity.this,
				R.style.MyDialog,
				"",
				resign ? ""
						: "", "", "");
		// 设置取消按钮的监听
		messageDialog.setRightClickListener(
				new CancelOrderConfirmListener(OrderNotCompleteActivity.this,
						messageDialog));
		messageDialog.show();

	}
}
