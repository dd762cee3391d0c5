/*
 * Opens OrderActivity from the pay screen, then finishes PayActivity so it leaves the back stack.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

class GoToOrderClickListener implements View.OnClickListener {
    final PayActivity activity;

    GoToOrderClickListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, OrderActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
