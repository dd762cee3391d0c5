/*
 * Filters the station list as the user types. Each edit rescans every station from StationService
 * and collects the matches into a new list. That list then replaces CityActivity.cities, and the
 * adapter is notified.
 */
package cn.velrimex.activity;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;

import cn.velrimex.model.NameValueBean;
import cn.velrimex.service.StationService;

/**
 * Narrows the station list to the names containing the typed text, or the codes starting with
 * it; empty text shows every station.
 */
class CitySearchWatcher implements TextWatcher {
    final CityActivity activity;

    CitySearchWatcher(CityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        List<NameValueBean> cities = new ArrayList<NameValueBean>();
        for (NameValueBean city : StationService.loadStations()) {
            // Names match anywhere and by exact case; codes match by prefix against the
            // upper-cased text, so typing "bj" keeps a station whose code starts with "BJ".
            if (city.name.contains(text) || city.value.startsWith(text.toUpperCase())) {
                cities.add(city);
            }
        }
        activity.cities = cities;
        activity.cityAdapter.notifyDataSetChanged();
    }
}
