/*
 * Shows a progress dialog with a looping frame animation and a message line. Cancelling puts the
 * default loading text back, so a later showMessage call without text shows it again.
 */
package cn.velrimex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velrimex.util.StringUtils;

import com.velrimex.activity.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);

        View view = getLayoutInflater().inflate(
                R.layout.custom_loading_progress, null);
        ImageView image = (ImageView) view.findViewById(R.id.custom_loading_iv);
        // The cast needs the layout's image drawable to be an AnimationDrawable. The animation
        // starts here, when the dialog is built, not when it is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
        animationDrawable.start();

        messageView = (TextView) view.findViewById(R.id.loading_msg);

        this.setContentView(view);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    public void showMessage(String message) {
        if(StringUtils.isNotEmpty(message)){
            messageView.setText(message);
        }
        show();
    }

    @Override
    public void cancel() {
        super.cancel();
        messageView.setText(getContext().getResources().getString(R.string.loading_text));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls dismiss, which skips the cancel override, so the current message is not
        // reset. Returning true consumes every key, not only Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            dismiss();

        }
        return true;
    }
}
