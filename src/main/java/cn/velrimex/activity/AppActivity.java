/*
 * Shows a list of recommended apps. An empty adapter is attached to the list view, the progress
 * dialog is raised, and LoadAppListTask is started with no arguments to load the entries in the
 * background.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.velrimex.activity.R;

import cn.velrimex.service.AppListLoader;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends BaseActivity {
    private ListView appListView;
    AppAdapter appAdapter;
    AppListLoader appService;

    List apps = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        initTitle(this, "精品推荐");
        appService = AppListLoader.getInstance(this);
        appListView = (ListView) findViewById(R.id.lv_app);
        appAdapter = new AppAdapter(this, this);
        appListView.setAdapter(appAdapter);
        progressDialog.show();
        // Started only after the adapter is attached and the dialog is showing.
        new LoadAppListTask(this).execute(new String[0]);
    }
}
