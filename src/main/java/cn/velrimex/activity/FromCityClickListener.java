/*
 * Opens CityActivity to pick a departure city, tagged with city_type "from" and request code 1,
 * which is how the tab activity's result handling can tell this pick apart.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import com.baidu.mobstat.StatService;

class FromCityClickListener implements View.OnClickListener {
    final TabActivity activity;

    FromCityClickListener(TabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StatService.onEvent(activity, "tab", "btn_from_name");
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("city_type", "from");
        activity.startActivityForResult(intent, 1);
    }
}
