/*
 * Checkbox listener for a city row. When the box is checked, it returns the row's city under the
 * extra "city" and closes the picker; unchecking does nothing.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.widget.CompoundButton;

import cn.velrimex.model.NameValueBean;

class CityCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CityAdapter adapter;
    private final NameValueBean city;

    CityCheckedListener(CityAdapter adapter, NameValueBean city) {
        this.adapter = adapter;
        this.city = city;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            Intent intent = new Intent();
            intent.putExtra("city", city);
            // Result code 1 is used when the picker was opened for the "from" city, and 2 for any
            // other cityType, including null.
            if ("from".equals(adapter.cityActivity.cityType)) {
                adapter.cityActivity.setResult(1, intent);
            } else {
                adapter.cityActivity.setResult(2, intent);
            }
            adapter.cityActivity.finish();
        }
    }
}
