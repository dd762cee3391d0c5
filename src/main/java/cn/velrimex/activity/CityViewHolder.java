/*
 * Holds the city name view and selection checkbox of one city picker row.
 */
package cn.velrimex.activity;

import android.widget.CheckBox;
import android.widget.TextView;

public final class CityViewHolder {
    final CityActivity activity;
    public TextView nameView;
    public CheckBox checkBox;

    public CityViewHolder(CityActivity activity) {
        this.activity = activity;
    }
}
