/*
 * Two-button dialog whose title, body and button labels are fixed in the constructor and applied
 * in onCreate. Each button can have its own listener. A button without one falls back to a
 * default: the left button cancels the dialog, and the right one clears the session and exits the
 * app.
 */
package cn.velrimex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrimex.activity.R;

/**
 * 自定义对话框
 */
public class MessageDialog extends Dialog {

    private String title;
    private String text;
    private String leftText;
    private String rightText;
    /**
     * Package-visible so the default logout listener can reach the Context it needs for the
     * session and statistics calls.
     */
    Context context;

    /**
     * themeResId is the dialog theme. Title, body and both button labels are fixed here.
     */
    public MessageDialog(Context context, int themeResId,
                         String title, String text, String leftText, String rightText) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        this.text = text;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    // 自定义右侧点击事件接口
    private View.OnClickListener rightClickListener;

    // 自定义左侧点击事件接口
    private View.OnClickListener leftClickListener;

    /**
     * Set listeners before the dialog is first shown. onCreate reads them once, and calls to these
     * setters after that do not rebind the buttons.
     */
    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        TextView titleView = (TextView)findViewById(R.id.dialogTitle);
        titleView.setText(title);

        TextView textView = (TextView)findViewById(R.id.dialogText);
        textView.setText(text);

        TextView leftBtn = (TextView) findViewById(R.id.dialogLeftBtn);
        leftBtn.setText(leftText);
        TextView rightBtn = (TextView) findViewById(R.id.dialogRightBtn);
        rightBtn.setText(rightText);

        // A null listener selects the default, so passing null to a setter brings back the default
        // behaviour.
        if (leftClickListener != null) {
            leftBtn.setOnClickListener(leftClickListener);
        } else {
            leftBtn.setOnClickListener(new CancelClickListener(MessageDialog.this));
        }

        if (rightClickListener != null) {
            rightBtn.setOnClickListener(rightClickListener);
        } else {
            rightBtn.setOnClickListener(new LogoutClickListener(MessageDialog.this));
        }
    }
}
