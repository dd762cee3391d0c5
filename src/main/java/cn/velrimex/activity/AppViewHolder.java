/*
 * Holds the icon, title, description, size, download-count and download-button views of one app
 * row, so a list adapter can reuse them without looking them up again.
 */
package cn.velrimex.activity;

import android.widget.ImageView;
import android.widget.TextView;

public final class AppViewHolder {
    final AppActivity activity;
    public ImageView iconView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView sizeView;
    public TextView downloadCountView;
    public TextView downloadButton;

    public AppViewHolder(AppActivity activity) {
        this.activity = activity;
    }
}
