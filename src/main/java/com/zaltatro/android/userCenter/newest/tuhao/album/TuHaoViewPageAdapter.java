/*
 * Supplies ViewPager pages, each showing one album entry as a three-column grid. addItem appends
 * an entry and notifies the pager, which then destroys and re-instantiates its pages because
 * getItemPosition reports every page as gone. destroyItem detaches a page and queues it for reuse,
 * and instantiateItem takes the oldest queued page (or builds one), binds the current listener and
 * entry, and attaches it.
 */
package com.zaltatro.android.userCenter.newest.tuhao.album;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoAlbumMpAdapter;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;

import java.util.ArrayList;
import java.util.LinkedList;

public class TuHaoViewPageAdapter extends PagerAdapter {

    /**
     * Keeps one AlbumAdapter for its whole life, so rebinding a recycled page only swaps the
     * adapter's listener and album data.
     */
    private static class TuHaoPageView extends FrameLayout {

        private AlbumAdapter adapter;

        private KgDataRecylerView recyclerView;

        public TuHaoPageView(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.bdu, this);
            recyclerView = (KgDataRecylerView) findViewById(R.id.jij);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            adapter = new AlbumAdapter();
            recyclerView.setAdapter(adapter);
        }

        public void setClickListener(AlbumSelectListener clickListener) {
            adapter.setListener(clickListener);
        }

        public void bindItem(TuHaoAlbumMpAdapter item) {
            adapter.setAlbumInfo(item);
        }

    }

    /**
     * Detached pages waiting for reuse, taken from the front in the order they were detached.
     */
    private LinkedList<TuHaoPageView> recycledViews = new LinkedList<>();

    private ArrayList<TuHaoAlbumMpAdapter> items = new ArrayList<>();

    /**
     * Read only in instantiateItem, so a new listener reaches a page only when that page is next
     * instantiated.
     */
    private AlbumSelectListener clickListener;

    public TuHaoViewPageAdapter(Context context) {

    }

    public void setClickListener(AlbumSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    private TuHaoPageView createPageView(Context context) {
        return new TuHaoPageView(context);
    }

    public void addItem(TuHaoAlbumMpAdapter item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public TuHaoAlbumMpAdapter getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View paramView, Object paramObject) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return paramView == paramObject;
    }

    public void release() {

    }

    @Override
    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
        if (paramObject instanceof TuHaoPageView) {
            TuHaoPageView cell = (TuHaoPageView) paramObject;
            paramViewGroup.removeView(cell);
            recycledViews.addLast(cell);
        }
    }

    /**
     * Reuses a recycled page view when one is available, otherwise creates a new one.
     */
    @Override
    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
        TuHaoPageView cell;

        if (this.recycledViews.size() > 0) {
            cell = this.recycledViews.removeFirst();
        } else {
            cell = createPageView(paramViewGroup.getContext());
        }

        // Both are rebound on every use because a recycled page still holds the listener and entry
        // from its previous position.
        cell.setClickListener(clickListener);
        cell.bindItem(getItem(paramInt));

        // The two -1 values are MATCH_PARENT, so the page fills the pager.
        paramViewGroup.addView(cell, -1, -1);
        return cell;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
