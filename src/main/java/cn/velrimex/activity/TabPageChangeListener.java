/*
 * Slides the tab cursor under the newly selected ViewPager page. The start point is the page last
 * recorded in the activity's pageIndex, and that index is then updated to the new page.
 */
package cn.velrimex.activity;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class TabPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    int tabStep;
    int doubleOffset;
    final TabActivity activity;

    public TabPageChangeListener(TabActivity activity) {
        this.activity = activity;
        // One full tab step: an offset of 10 and width of 100 give 120, and doubleOffset is then 240.
        this.tabStep = activity.cursorOffset * 2 + activity.cursorWidth;
        this.doubleOffset = this.tabStep * 2;
    }

    // 滑动切换Tab
    @Override
    public void onPageSelected(int index) {
        Animation animation = null;
        switch (index) {
            case 0: {
                if (activity.pageIndex == 1) {
                    // Each page maps to a cursor x-offset: page 1 sits at tabStep and page 2 at
                    // doubleOffset, while moving to page 0 always ends at 0.
                    animation = new TranslateAnimation(this.tabStep, 0, 0, 0);
                } else if (activity.pageIndex == 2) {
                    animation = new TranslateAnimation(this.doubleOffset, 0, 0, 0);
                }
                break;
            }
            case 1: {
                if (activity.pageIndex == 0) {
                    animation = new TranslateAnimation(activity.cursorOffset, this.tabStep, 0, 0);
                } else if (activity.pageIndex == 2) {
                    animation = new TranslateAnimation(this.doubleOffset, this.tabStep, 0, 0);
                }
                break;
            }
        }
        // The index is recorded before animating, so the next selection starts from this page.
        activity.pageIndex = index;
        // setFillAfter keeps the cursor at its end offset once the 300 ms slide finishes.
        animation.setFillAfter(true);
        animation.setDuration(300);
        activity.cursor.startAnimation(animation);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
