/*
 * Opens OrderNotCompleteActivity from the pay screen and finishes PayActivity, which removes it
 * from the back stack.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

class GoToIncompleteOrderClickListener implements View.OnClickListener {
    final PayActivity activity;

    GoToIncompleteOrderClickListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, OrderNotCompleteActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
