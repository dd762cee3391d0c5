/*
 * Checks in the background whether a ticket can be resigned and, if it can, fetches the data
 * needed to search for a new train. requestResign makes up to two HTTP calls with the same
 * parameters: a check-apply request and then, only when its success field equals "true", an
 * order-UI request. A null result means failure. Otherwise showResignResult opens ResultActivity
 * with station codes, the train date and a resign flag.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import cn.velrimex.model.InterfaceBean;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.model.OrderBean;
import cn.velrimex.service.StationService;
import cn.velrimex.util.StringUtils;

class ResignTask extends AsyncTask {
    final OrderActivity activity;

    ResignTask(OrderActivity activity) {
        this.activity = activity;
    }


    protected Map requestResign(OrderBean... orderBeans) {

        OrderBean orderBean = orderBeans[0];

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ticket_key", orderBean.getSequenceNo());
        params.put("from_order_date", orderBean.getOrderDate());
        params.put("to_order_date", orderBean.getOrderDate());

        // check can apply
        InterfaceBean interfaceBean = activity.requestService.getInterface(InterfaceType.RESIGN_CHECK_APPLY);
        Map responseMap = activity.httpService.requestFields(interfaceBean, params);
        Map ticketInfo = null;

        // Any success value other than "true" skips the second request and leaves ticketInfo null.
        if (StringUtils.isEqual((String) responseMap.get("success"), "true")) {
            // get ticket
            InterfaceBean orderUiInterface = activity.requestService.getInterface(InterfaceType.RESIGN_ORDER_UI);
            ticketInfo = activity.httpService.requestFields(orderUiInterface, params);
            // An empty response field counts as failure, so the caller gets the same null as it
            // does for a rejected check.
            if (!StringUtils.isNotEmpty((String) ticketInfo.get("response"))) {
                ticketInfo = null;
            }

        }

        return ticketInfo;

    }


    protected void showResignResult(Map result) {
        // The dialog is closed first so that it goes away on both the success path and the failure
        // path.
        activity.progressDialog.cancel();
        if (result != null) {
            // show result
            Intent intent = new Intent(activity, ResultActivity.class);
            String fromStationName = (String) result.get("from_station_name");
            String toStationName = (String) result.get("to_station_name");
            // The station codes are added only when both names are present; otherwise
            // ResultActivity gets the date and resign flag without fromCode and toCode.
            if (StringUtils.isNotEmpty(fromStationName) && StringUtils.isNotEmpty(toStationName)) {
                intent.putExtra("fromCode", StationService.getStationByName(fromStationName).value);
                intent.putExtra("toCode", StationService.getStationByName(toStationName).value);
            }
            intent.putExtra("date", (String) result.get("train_date"));
            intent.putExtra("trainClass", "");
            intent.putExtra("isResign", true);
            activity.startActivity(intent);
        } else {
            activity.showToast("");
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestResign((OrderBean[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResignResult((Map) result);
    }
}
