/*
 * Splits a gift list into pager pages of pageSize gifts, each page showing a GridView driven by
 * its own GiftGridAdapter. setGifts replaces the list, rebuilds every page and notifies the pager.
 * A grid click maps the page and cell back to an index in the full list and reports that gift. The
 * static GiftSendDialog.sequence holds the page that owns the selection and is shared with
 * GiftGridAdapter. After a new list, getItemPosition marks the old pages as gone for a counted
 * number of calls so the pager rebuilds them.
 */
package com.zaltatro.android.app.minigame.gift.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaltatro.android.app.minigame.gift.data.Gift;
import com.zaltatro.android.app.minigame.gift.dialog.GiftSendDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectGiftPageAdapter extends PagerAdapter {
    /**
     * Gifts per page; both the page split and the click index mapping depend on it, so it must not
     * change between initViews and a click.
     */
    public static int pageSize = 8;
    private View currentView;
    private Activity mActivity;
    private GiftSelectListener mGiftSelectListener;
    private int pageCount = 0;
    /**
     * Set by setGifts and cleared once getItemPosition has answered pageCount times.
     */
    private boolean firstLoadList = false;
    protected List<View> views = new ArrayList();
    private List<Gift> gifts = new ArrayList();
    private List<GiftGridAdapter> szGiftGridAdapter = new ArrayList();

    public interface GiftSelectListener {
        void onGiftSelected(Gift gift, int i);
    }

    public SelectGiftPageAdapter(Activity activity, GiftSelectListener listener) {
        this.mActivity = activity;
        this.mGiftSelectListener = listener;
    }

    /**
     * j carries over between pages, so page i takes gifts from 8*i up to the end of the list or
     * 8*(i+1), whichever comes first. For 17 gifts, pages hold 8, 8 and 1.
     */
    private void initViews() {
        int pageTotal = getPageTotal();
        int giftCount = getGiftCount();
        this.views.clear();
        this.szGiftGridAdapter.clear();
        int j = 0;
        for (int i = 0; i < pageTotal; i++) {
            View pageView = LayoutInflater.from(this.mActivity).inflate(R.layout.bwm, (ViewGroup) null);
            List<Gift> list = new ArrayList<>();
            while (j < giftCount && j < pageSize * (i + 1)) {
                list.add(this.gifts.get(j));
                j++;
            }
            final GiftGridAdapter adapter = new GiftGridAdapter(this.mActivity, i);
            this.szGiftGridAdapter.add(adapter);
            adapter.addData(list);
            GridView gridView = (GridView) pageView.findViewById(R.id.kr5);
            gridView.setAdapter(adapter);
            final int mi = i;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Maps the cell back to the full list: page 1, cell 3 gives gift 8*1+3 = 11.
                    int selectSize = (SelectGiftPageAdapter.pageSize * mi) + position;
                    // A second click on the cell that is already selected on the same page is
                    // ignored and does not notify again.
                    if (GiftSendDialog.sequence != mi || adapter.getSelectedPosition() != position) {
                        // The sequence is set before the adapters redraw, because GiftGridAdapter
                        // reads it to decide which page shows the highlight.
                        GiftSendDialog.sequence = mi;
                        adapter.setSelectedPosition(position);
                        // Gives every page the same position, but only the page matching sequence
                        // draws it, which clears the highlight left on the page that was selected
                        // before.
                        SelectGiftPageAdapter.this.setSelectedPosition(position);
                        SelectGiftPageAdapter.this.currentView = v;
                        if (SelectGiftPageAdapter.this.mGiftSelectListener != null) {
                            SelectGiftPageAdapter.this.mGiftSelectListener.onGiftSelected(SelectGiftPageAdapter.this.gifts.get(selectSize), position);
                        }
                    }
                }

                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    try {
                        DataCollector.getInstance().trackItemClick(parent, view, position, id);
                    } catch (Throwable th) {
                    }
                    handleItemClick(parent, view, position, id);
                }
            });
            this.views.add(pageView);
        }
    }

    /**
     * Moves the selection to the first gift of page 0 and reports it; with no gifts the grids are
     * still reset but the listener is not called. pos is not read.
     */
    public void resetSelectGift(int pos) {
        GiftSendDialog.sequence = 0;
        if (this.szGiftGridAdapter != null && CollectionUtils.isNotEmpty(this.szGiftGridAdapter)) {
            this.szGiftGridAdapter.get(0).setSelectedPosition(0);
        }
        setSelectedPosition(0);
        if (!CollectionUtils.isNotEmpty(this.gifts)) {
            return;
        }
        if (this.mGiftSelectListener != null) {
            this.mGiftSelectListener.onGiftSelected(this.gifts.get(0), 0);
        }
    }

    public void setSelectedPosition(int position) {
        if (!CollectionUtils.isNotEmpty(this.szGiftGridAdapter)) {
            return;
        }
        for (GiftGridAdapter adapter : this.szGiftGridAdapter) {
            adapter.setSelectedPosition(position);
        }
    }

    /**
     * A null list is ignored and keeps the current pages. firstLoadList is set before
     * notifyDataSetChanged so that the pageCount captured there applies to the getItemPosition
     * calls that follow.
     */
    public void setGifts(List<Gift> list) {
        if (list == null) {
            return;
        }
        this.gifts = list;
        this.firstLoadList = true;
        initViews();
        notifyDataSetChanged();
    }

    /**
     * Returns the live page list, not a copy.
     */
    public List<View> getView() {
        return this.views;
    }

    public int getGiftCount() {
        if (ListUtils.isEmpty((Collection) this.gifts)) {
            return 0;
        }
        return this.gifts.size();
    }

    @Override
    public int getCount() {
        int pageTotal = getPageTotal();
        return pageTotal;
    }

    /**
     * Ceiling division: 17 gifts give 17/8 = 2 with remainder 1, so 3 pages; 16 gives exactly 2
     * and 0 gives 0.
     */
    private int getPageTotal() {
        int total = getGiftCount();
        int pageTotal = total / pageSize;
        if (total % pageSize != 0) {
            return pageTotal + 1;
        }
        return pageTotal;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = this.views.get(position);
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Captured before the pager asks for item positions, so getItemPosition knows how many old
        // pages to mark as changed.
        this.pageCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Outside a fresh load, or once the count has run out, the default answer keeps existing
        // pages.
        if (this.pageCount <= 0 || !this.firstLoadList) {
            return super.getItemPosition(object);
        }
        // Each call uses up one page; with 3 pages, the first three calls after setGifts return
        // POSITION_NONE and the third clears firstLoadList.
        this.pageCount--;
        if (this.pageCount == 0) {
            this.firstLoadList = false;
        }
        // POSITION_NONE: pages are rebuilt after a new gift list is set
        return -2;
    }
}
