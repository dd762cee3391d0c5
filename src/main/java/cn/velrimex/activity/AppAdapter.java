/*
 * Feeds AppActivity.apps into a list of app rows. getCount and getView read the activity's list on
 * every call, so a caller swaps the list and calls notifyDataSetChanged to redraw. Each row is
 * inflated once and then reused through an AppViewHolder kept in the view's tag. Every bind
 * attaches a fresh AppDownloadClickListener that starts the download for that row's app.
 */
package cn.velrimex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrimex.activity.R;

import cn.velrimex.model.AppBean;

/**
 * Lists AppActivity.apps, read live, so LoadAppListTask only replaces the list and notifies.
 */
class AppAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * AppDownloadClickListener reads this to start the service and to log, so it stays
     * package-visible.
     */
    final AppActivity activity;

    public AppAdapter(AppActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activity.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current list order rather than the
        // app.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppViewHolder holder;
        // A null convertView means there is no row to recycle: inflate one and cache its child
        // views in a holder on the tag, so later binds skip findViewById.
        if (convertView == null) {
            holder = new AppViewHolder(activity);
            convertView = inflater.inflate(R.layout.layout_app_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_app_description);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_app_size);
            holder.downloadCountView = (TextView) convertView.findViewById(R.id.tv_app_download_count);
            holder.downloadButton = (TextView) convertView.findViewById(R.id.btn_app_download);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        AppBean app = (AppBean) activity.apps.get(position);
        // Only a loaded bitmap is set; without one, the row keeps whatever image its view already
        // shows.
        if (app.getIconBitmap() != null) {
            holder.iconView.setImageBitmap(app.getIconBitmap());
        }
        holder.titleView.setText(app.getName());
        holder.descriptionView.setText(app.getDescription());
        holder.sizeView.setText(app.getSize());
        holder.downloadCountView.setText(app.getDownloadSize());
        // A new listener is made on each bind, so a recycled button always targets the app now
        // shown in that row.
        holder.downloadButton.setOnClickListener(new AppDownloadClickListener(this, app));

        return convertView;
    }
}
