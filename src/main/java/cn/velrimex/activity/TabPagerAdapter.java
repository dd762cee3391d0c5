/*
 * Supplies the tab activity's ViewPager with a fixed list of page views. Each page's view is added
 * to the pager when it is requested and removed when it is released, and each page object doubles
 * as its own view.
 */
package cn.velrimex.activity;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class TabPagerAdapter extends android.support.v4.view.PagerAdapter {
    public List pages;
    final TabActivity activity;

    public TabPagerAdapter(TabActivity activity, List pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView((View) pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) pages.get(position));
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This comparison works because instantiateItem returns the page view itself as the key
        // object.
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so restoreState has nothing to read.
        return null;
    }

    @Override
    public void finishUpdate(View view) {
    }
}
