/*
 * Click handler for a passenger item's remove control. When more than one item is shown, it
 * unchecks every checkbox whose trimmed text equals the item's passengerName text, then removes
 * the given layout through clearPassengerLayout.
 */
package cn.velrimex.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrimex.activity.R;

class PassengerRemoveListener implements View.OnClickListener {
    final ConfirmActivity activity;
    private final LinearLayout layout;

    PassengerRemoveListener(ConfirmActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void onClick(View v) {
        // The last remaining item cannot be removed, so a click on it does nothing.
        if (activity.passengerItems.size() > 1) {
            TextView nameText = (TextView) layout.findViewById(R.id.passengerName);
            for (CheckBox checkBox : activity.passengerCheckBoxes) {
                // The trim undoes the padding given to short names. Unchecking fires
                // PassengerCheckedListener, which also calls clearPassengerLayout for that
                // passenger before the call below.
                if (checkBox.getText().toString().trim().equals(nameText.getText().toString())) {
                    checkBox.setChecked(false);
                }
            }

            activity.clearPassengerLayout(layout, null);

        }
    }
}
