/*
 * Syncs the passenger list through passengerService in the background and shows it in
 * PassengerActivity. Any exception from the sync is printed and becomes a null result. On null,
 * showPassengers keeps the existing list but still refreshes the adapter and closes the progress
 * dialog, so the spinner is dismissed after a failed sync too.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.List;

class LoadPassengersTask extends AsyncTask {
    final PassengerActivity activity;

    LoadPassengersTask(PassengerActivity activity) {
        this.activity = activity;
    }

    protected List loadPassengers(String... args) {
        List passengerList = null;
        try {
            passengerList = activity.passengerService.syncPassengers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passengerList;
    }


    protected void showPassengers(List list) {
        if (list != null) {
            activity.passengers = list;
        }

        ((BaseAdapter) activity.passengerList.getAdapter()).notifyDataSetChanged();
        activity.progressDialog.cancel();
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return loadPassengers((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showPassengers((List) result);
    }
}
