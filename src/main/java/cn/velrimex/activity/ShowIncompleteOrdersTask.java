/*
 * Loads the user's incomplete orders in the background and lays out OrderNotCompleteActivity from
 * the result. With a non-empty list, the first order supplies the date and order number in the
 * header, may switch the screen into resign mode, and decides whether the pay and cancel buttons
 * appear. An empty or null list shows the error layout instead. The progress dialog is closed in
 * either case.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrimex.activity.R;

import java.util.List;

import cn.velrimex.model.OrderBean;
import cn.velrimex.util.StringUtils;

class ShowIncompleteOrdersTask extends AsyncTask {
    final OrderNotCompleteActivity activity;

    ShowIncompleteOrdersTask(OrderNotCompleteActivity activity) {
        this.activity = activity;
    }

    protected List loadOrderList(String... args) {
        return activity.orderService.getNotCompleteOrders();
    }


    protected void showOrderList(List list) {
        if (list != null && list.size() > 0) {
            activity.orders = list;
            TextView orderDate = (TextView) activity.findViewById(R.id.order_date);
            TextView orderNum = (TextView) activity.findViewById(R.id.order_num);
            OrderBean firstOrder = (OrderBean) activity.orders.get(0);
            orderDate.setText(firstOrder.getOrderDate());
            orderNum.setText(firstOrder.getOrderNum());
            ((BaseAdapter) activity.orderList.getAdapter()).notifyDataSetChanged();

            if (firstOrder.getTicketInfo().contains("")) {
                activity.resign = true;
                activity.payButton.setText("");
                activity.cancelButton.setText("");
            }

            activity.orderLayout.setVisibility(View.VISIBLE);
            // The button layout stays hidden when the first order has no sequence number, so its
            // pay and cancel buttons are not offered.
            if (StringUtils.isNotEmpty(firstOrder.getSequenceNo())) {
                activity.buttonLayout.setVisibility(View.VISIBLE);
            }
        } else {
            activity.errorText.setText("");
            activity.errorLayout.setVisibility(View.VISIBLE);

        }
        activity.progressDialog.cancel();
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderList((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showOrderList((List) result);
    }

}
