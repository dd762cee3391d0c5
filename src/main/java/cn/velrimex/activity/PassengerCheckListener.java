/*
 * Mirrors each passenger checkbox into RefreshActivity.passengerList, keyed by the box's text.
 */
package cn.velrimex.activity;

import android.widget.CompoundButton;

/**
 * Keeps the names of the ticked passengers, which the found dialog hands to the booking screen.
 */
class PassengerCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RefreshActivity activity;

    PassengerCheckListener(RefreshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        String name = button.getText().toString();
        if (isChecked) {
            activity.passengerList.add(name);
        } else {
            // remove drops only the first equal entry, so two boxes with the same text affect the
            // same name.
            activity.passengerList.remove(name);
        }
    }
}
