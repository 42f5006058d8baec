package com.zaltatro.android.common.widget.infiniteloopvp;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the pages of another adapter over and over: the pager counts up to the maximum count and
 * page n is the wrapped adapter's page n modulo its own count. With one page or none nothing
 * repeats.
 */
public class LoopPagerAdapter extends PagerAdapter {
    private static final int DEFAULT_MAX_COUNT = 10000;

    private final PagerAdapter adapter;
    private int maxCount = DEFAULT_MAX_COUNT;

    public LoopPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                LoopPagerAdapter.super.notifyDataSetChanged();
            }
        });
    }

    /** How many pages the wrapped adapter has. */
    public int getRealCount() {
        return adapter.getCount();
    }

    public int getMaxCount() {
        return maxCount;
    }

    /** How far the pager may count before the pages run out. */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        super.notifyDataSetChanged();
    }

    /** The wrapped adapter's page shown at this pager position. */
    public int toRealPosition(int position) {
        int real = getRealCount();
        return real <= 0 ? 0 : position % real;
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? real : Math.max(maxCount, real);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, toRealPosition(position), object);
    }

    @Override
    public int getItemPosition(Object object) {
        return adapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(toRealPosition(position));
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}
