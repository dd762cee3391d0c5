/*
 * Opens CityActivity to pick an arrival city, tagged with city_type "to" and request code 2, so
 * the tab activity's result handling can tell it from the departure pick.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

class ToCityClickListener implements View.OnClickListener {
    final TabActivity activity;

    ToCityClickListener(TabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StatService.onEvent(activity, "tab", "btn_to_name");
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("city_type", "to");
        activity.startActivityForResult(intent, 2);
    }
}
