/*
 * Checkbox listener for one passenger on the confirmation screen. Checking the box adds that
 * passenger's item to the activity; unchecking it removes the item by passing a null layout and
 * the passenger to clearPassengerLayout.
 */
package cn.velrimex.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.velrimex.model.PassengerBean;

class PassengerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ConfirmPassengerLoadTask task;
    private final CheckBox checkBox;
    private final PassengerBean passengerBean;

    PassengerCheckedListener(ConfirmPassengerLoadTask task, CheckBox checkBox, PassengerBean passengerBean) {
        this.task = task;
        this.checkBox = checkBox;
        this.passengerBean = passengerBean;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // With five or more items present, the box is unchecked again. That re-enters this
            // listener with isChecked false and calls clearPassengerLayout for this passenger
            // before addPassengerItem runs.
            if (task.activity.passengerItems.size() >= 5) {
                checkBox.setChecked(false);
            }
            task.activity.addPassengerItem(passengerBean);
        } else {
            task.activity.clearPassengerLayout(null, passengerBean);
        }
    }
}
