/*
 * Makes a click on a tab header jump the activity's ViewPager to the page index fixed at
 * construction.
 */
package cn.velrimex.activity;

import android.view.View;

public class TabSwitchListener implements View.OnClickListener {
    private int tabIndex = 0;
    final TabActivity activity;

    public TabSwitchListener(TabActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View view) {
        activity.viewPager.setCurrentItem(tabIndex);
    }
}
