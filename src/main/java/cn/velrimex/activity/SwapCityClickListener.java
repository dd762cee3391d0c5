/*
 * Swaps departure and arrival: reads both stations' names and codes, puts each name on the
 * opposite button, and saves the stations back in reversed order through saveStations.
 */
package cn.velrimex.activity;

import android.view.View;

import com.baidu.mobstat.StatService;

class SwapCityClickListener implements View.OnClickListener {
    final TabActivity activity;

    SwapCityClickListener(TabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StatService.onEvent(activity, "tab", "btn_city_ex");
        // Values come from the preference store rather than the buttons, so the swap uses the last
        // saved stations.
        String fromName = activity.preferenceStore.getStringValue("fromName");
        String toName = activity.preferenceStore.getStringValue("toName");
        String fromCode = activity.preferenceStore.getStringValue("fromCode");
        String toCode = activity.preferenceStore.getStringValue("toCode");
        activity.fromButton.setText(toName);
        activity.toButton.setText(fromName);
        activity.saveStations(toName, toCode, fromName, fromCode);
    }
}
