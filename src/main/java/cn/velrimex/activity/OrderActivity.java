/*
 * Lists the user's orders: the adapter is bound to the list view first, then the progress dialog
 * is shown, a stats event is logged and LoadOrdersTask is started in the background to load the
 * list.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;
import cn.velrimex.service.OrderService;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {

	OrderService orderService;
	ListView orderList;
	List orders = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initTitle(this, "");
		orderService = OrderService.getInstance(this);

		orderList = (ListView) findViewById(R.id.lv_order_item);
		// The adapter gets this activity so that it can read its state.
		orderList.setAdapter(new OrderAdapter(this, OrderActivity.this));

		// 开启进度条
		progressDialog.show();
		StatService.onEvent(this, "order","list");
		// 加载数据到列表
		new LoadOrdersTask(OrderActivity.this).execute(new String[0]);
	}

}
