/*
 * Loads the user's passengers and builds a grid of checkboxes for them on the confirmation screen.
 * The background step takes the locally stored list, and asks the passenger service to fetch one
 * only when that list is null or empty. The UI step stores a non-null result in passengerCards and
 * adds one styled checkbox per passenger to passengerLayout, in horizontal rows of four. It
 * pre-checks names listed in checkedPassengerNames, then closes the progress dialog and sets
 * ticketInfoLoaded, which ConfirmCaptchaTask reads.
 */
package cn.velrimex.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.velrimex.model.PassengerBean;
import cn.velrimex.util.AppLog;

import com.velrimex.activity.R;

import java.util.List;

class ConfirmPassengerLoadTask extends AsyncTask {
    final ConfirmActivity activity;

    ConfirmPassengerLoadTask(ConfirmActivity activity) {
        this.activity = activity;
    }

    protected List loadPassengers(String... strings) {
        List passengers = activity.passengerService.loadLocalPassengers();
        try {
            // A failed fetch is only logged, and the local result, null or empty, is returned
            // instead.
            if (passengers == null || passengers.size() == 0) {
                passengers = activity.passengerService.fetchPassengers();
            }
        } catch (Exception e) {
            AppLog.logErrorWithThrowable(activity.logTag, e.getMessage(), e);
        }

        return passengers;
    }

    protected void showPassengers(List list) {
        // A null result keeps whatever list passengerCards already held, so that field must be
        // non-null for the size check below.
        if (list != null) {
            activity.passengerCards = list;
        }

        if (activity.passengerCards.size() > 0) {
            LinearLayout layoutItem = new LinearLayout(activity);
            layoutItem.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutItem.setLayoutParams(linearParam);

            // i is 1-based, so a row is flushed after the 4th, 8th and later checkboxes. With 6
            // passengers, one full row is added in the loop and a row of 2 is added after it.
            int i = 1;

            for (PassengerBean passengerBean : activity.passengerCards) {
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setText(passengerBean.getPassengerName());
                // Names under three characters get four trailing spaces; PassengerRemoveListener
                // trims the text before comparing names.
                if (passengerBean.getPassengerName().length() < 3) {
                    checkBox.setText(
                            passengerBean.getPassengerName() + "    ");
                }
                checkBox.setPadding(2, 2, 2, 2);

                Drawable drawable = activity.
                        getResources().getDrawable(R.drawable.checkbox_selector_2);
                // The selector drawable is drawn at 35 by 35 on the left, and the stock button is
                // made transparent, so the drawable takes its place.
                drawable.setBounds(0, 0, 35, 35);
                checkBox.setCompoundDrawables(drawable, null, null, null);
                checkBox.setCompoundDrawablePadding(5);
                checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The listener is attached before the pre-check below, so setChecked(true) fires
                // it and adds that passenger's item.
                checkBox.setOnCheckedChangeListener(new PassengerCheckedListener(this, checkBox, passengerBean));

                activity.passengerCheckBoxes.add(checkBox);
                layoutItem.addView(checkBox);

                if (i % 4 == 0) {
                    activity.passengerLayout.addView(layoutItem);
                    layoutItem = new LinearLayout(activity);
                    layoutItem.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams linearParam2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutItem.setLayoutParams(linearParam2);
                }
                i++;

                // 如果有传过选中的乘车人则设置为选中
                if (activity.checkedPassengerNames != null && activity.checkedPassengerNames.size() > 0) {
                    for (CharSequence name : activity.checkedPassengerNames) {
                        if (passengerBean.getPassengerName().equals(name.toString())) {
                            checkBox.setChecked(true);
                            break;
                        }
                    }
                }
            }
            // Adds the trailing row: with 6 passengers it holds 2 checkboxes, and with exactly 4
            // it holds none.
            activity.passengerLayout.addView(layoutItem);
        }
        // Reached even when there are no passengers, so the dialog is cancelled here in every
        // case.
        activity.progressDialog.cancel();
        activity.ticketInfoLoaded = true;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadPassengers((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showPassengers((List) result);
    }
}
