/*
 * Row click handler that puts the city in the result intent under "city", sets result code 1 for
 * cityType "from" or 2 otherwise, and finishes the picker.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import cn.velrimex.model.NameValueBean;

class CityItemClickListener implements View.OnClickListener {
    final CityAdapter adapter;
    private final NameValueBean city;

    CityItemClickListener(CityAdapter adapter, NameValueBean city) {
        this.adapter = adapter;
        this.city = city;
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("city", city);
        // The literal comes first in equals, so a null cityType takes the else branch instead of
        // throwing.
        if ("from".equals(adapter.cityActivity.cityType)) {
            adapter.cityActivity.setResult(1, intent);
        } else {
            adapter.cityActivity.setResult(2, intent);
        }
        adapter.cityActivity.finish();
    }
}
