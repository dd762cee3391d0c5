/*
 * Builds a toast from a custom layout, optionally shows the success icon, and places it at the
 * bottom of the screen 120 pixels up.
 */
package cn.velrimex.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrimex.activity.R;

public class ToastHelper {


    public static void showToast(Context context, CharSequence msg , int duration, boolean showIcon){
        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast_base,null);
        // When showIcon is false, the icon view keeps whatever the layout defines.
        if(showIcon){
            ImageView image = (ImageView) view.findViewById(R.id.toast_icon);
            image.setImageResource(R.drawable.e_icon_succeed);
        }
        TextView textView = (TextView) view.findViewById(R.id.toast_msg);
        textView.setText(msg);
        // The duration goes straight to Toast, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 120);
        toast.setView(view);
        toast.show();
    }
}
