/*
 * Loads the app list through the activity's appService in the background. On the UI thread it then
 * stores the list in activity.apps, refreshes appAdapter and closes the progress dialog. The list
 * is assigned before notifyDataSetChanged so that the adapter reads the new data.
 */
package cn.velrimex.activity;

import android.os.AsyncTask;

import java.util.List;

class LoadAppListTask extends AsyncTask {
    final AppActivity activity;

    LoadAppListTask(AppActivity activity) {
        this.activity = activity;
    }


    protected List loadList(String... args) {
        return activity.appService.loadAppList();
    }

    protected void showList(List list) {
        activity.apps = list;
        activity.appAdapter.notifyDataSetChanged();
        activity.progressDialog.cancel();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadList((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showList((List) result);
    }
}
