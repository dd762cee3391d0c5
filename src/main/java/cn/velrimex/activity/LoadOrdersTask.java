/*
 * Fetches the user's orders through orderService in the background and shows them in
 * OrderActivity. A non-empty result replaces activity.orders and refreshes the list adapter. A
 * null or empty result keeps the previous list and instead reveals tv_error with a no-orders
 * message. The progress dialog is closed in both cases.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrimex.activity.R;

import java.util.List;

class LoadOrdersTask extends AsyncTask {
    final OrderActivity activity;

    LoadOrdersTask(OrderActivity activity) {
        this.activity = activity;
    }

    protected List loadOrders(String... args) {
        return activity.orderService.getMyOrders();

    }


    protected void showOrders(List orders) {
        if (orders != null && orders.size() > 0) {
            activity.orders = orders;
            ((BaseAdapter) activity.orderList.getAdapter()).notifyDataSetChanged();
        } else {
            TextView errorText = (TextView) activity.findViewById(R.id.tv_error);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("没有30天内已完成订单！");
        }

        activity.progressDialog.cancel();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrders((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showOrders((List) result);
    }
}
