/*
 * List adapter for the city picker. It reads rows straight from the activity's cities list,
 * inflates layout_city_item only for rows that are not recycled, and keeps the row views in a
 * CityViewHolder stored as the view tag. Each bind attaches a new click listener and a new
 * checkbox listener carrying that row's city, and both hand the choice back to the activity.
 */
package cn.velrimex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.velrimex.model.NameValueBean;

import com.velrimex.activity.R;

class CityAdapter extends BaseAdapter {
    final CityActivity cityActivity;
    private LayoutInflater inflater;

    public CityAdapter(CityActivity cityActivity, Context context) {
        this.cityActivity = cityActivity;
        inflater = LayoutInflater.from(context);     //将xml描述文件实例化成View对象
    }

    public int getCount() {
        // The row count follows cityActivity.cities directly, so notifyDataSetChanged is needed
        // whenever that list changes.
        return cityActivity.cities.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        CityViewHolder holder;
        // A null view means there is no recycled row to reuse; otherwise the holder is taken back
        // from the tag.
        if (view == null) {
            holder = new CityViewHolder(cityActivity);
            view = inflater.inflate(R.layout.layout_city_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_city);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_city_selected);
            view.setTag(holder);
        } else {
            holder = (CityViewHolder) view.getTag();
        }

        NameValueBean city = cityActivity.cities.get(position);
        holder.nameView.setText(city.name);
        // Listeners are replaced on every bind, so a recycled row never keeps the previous row's
        // city.
        view.setOnClickListener(new CityItemClickListener(this, city));
        holder.checkBox.setOnCheckedChangeListener(new CityCheckedListener(this, city));

        return view;
    }
}
