/*
 * Station picker screen. It loads the station list from StationService and reads from the
 * "city_type" extra which city field is being chosen. It then binds a CityAdapter to the list and
 * attaches a CitySearchWatcher to the search box so that text changes reach it.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.velrimex.activity.R;

import cn.velrimex.model.NameValueBean;
import cn.velrimex.service.StationService;

import java.util.List;

public class CityActivity extends BaseActivity {
    private ListView cityListView;
    CityAdapter cityAdapter;
    String cityType;
    /**
     * Full station list, loaded once in onCreate before the adapter is built.
     */
    List<NameValueBean> cities;
    private EditText searchEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initTitle(this);
        cities = StationService.loadStations();
        // May be null when the starting intent carries no "city_type" extra.
        cityType = getIntent().getStringExtra("city_type");
        cityListView = (ListView) findViewById(R.id.list_view_city);
        cityAdapter = new CityAdapter(this, this);
        cityListView.setAdapter(cityAdapter);
        searchEdit = (EditText) findViewById(R.id.search_city);
		CitySearchWatcher citySearchWatcher = new CitySearchWatcher(this);
        searchEdit.addTextChangedListener(citySearchWatcher);
    }
}
