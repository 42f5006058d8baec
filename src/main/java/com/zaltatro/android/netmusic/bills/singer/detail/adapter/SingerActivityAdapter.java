/*
 * A ViewPager adapter that shows a fixed list of pre-built pages. Each page is an ItemHolder that
 * inflates its own views once and is filled from a SingerBillExtra through bind. With more than
 * one holder, the adapter reports a count far larger than the list, and instantiateItem maps each
 * pager position back onto the list by modulo, so the pages repeat in a cycle. One holder view
 * serves every position that maps to it. The view itself is the key object handed back to the
 * pager.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBillExtra;
import com.zaltatro.android.netmusic.search.widget.LivePulseView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.glide.ColorBorderTransformation;

import java.util.ArrayList;
import java.util.List;

public class SingerActivityAdapter extends PagerAdapter {

    /**
     * Holds one page's views. They are created once in the constructor, so bind can be called
     * again later to refresh the same views.
     */
    public static class ItemHolder {
        DelegateFragment fragment;
        View root;
        TextView title;
        TextView subtitle;
        ImageView cover;
        LivePulseView pulseView;

        public ItemHolder(DelegateFragment fragment) {
            this.fragment = fragment;
            initViews();
        }

        public Context getContext() {
            return fragment.getContext();
        }

        private void initViews() {
            root = View.inflate(getContext(), R.layout.ces, null);
            title = (TextView) ViewUtils.findView(root, R.id.gxb);
            subtitle = (TextView) ViewUtils.findView(root, R.id.m0k);
            cover = (ImageView) ViewUtils.findView(root, R.id.m0i);
            pulseView = (LivePulseView) ViewUtils.findView(root, R.id.m0j);
            // The pulse indicator is hidden at inflate time, and nothing in this adapter shows it
            // again.
            pulseView.setVisibility(View.GONE);

            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /**
         * The subtitle gets a new rounded background: the radius is 2dp converted to pixels, and
         * the fill colour is the int returned by getIndex. The cover loads the URL sized for 150
         * when the URL is non-empty. Otherwise it loads getFlag as an Integer model, which Glide
         * treats as a resource id. Both loads use the same border transform and placeholder.
         */
        public void bind(SingerBillExtra extra) {

            title.setText(extra.getLabel());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 2.0F));
            drawable.setColor(extra.getIndex());
            subtitle.setText(extra.getDesc());
            subtitle.setBackgroundDrawable(drawable);

            if (!StringUtils.isEmpty(extra.getUrl())) {
                Glide.with(fragment).load(StringUtils.getSizedImageUrl(extra.getUrl(), 150)).bitmapTransform(new BitmapTransformation[]{new ColorBorderTransformation(getContext())}).placeholder(R.drawable.c82).crossFade().into(cover);
            } else {
                Glide.with(fragment).load(Integer.valueOf(extra.getFlag())).bitmapTransform(new BitmapTransformation[]{new ColorBorderTransformation(getContext())}).placeholder(R.drawable.c82).crossFade().into(cover);
            }

        }

        /**
         * Does nothing; the holder and its views stay in the list for reuse.
         */
        public void recycle() {

        }

    }

    private List<ItemHolder> items = new ArrayList<>();

    /**
     * The list is stored by reference, so later changes to the caller's list change what the pager
     * shows.
     */
    public SingerActivityAdapter(List<ItemHolder> items) {
        this.items = items;
    }

    /**
     * Example: with 3 holders the count is 100000 and the pages cycle. With 1 holder the count is
     * 1, and with 0 it is 0, so no looping happens.
     */
    @Override
    public int getCount() {
        // with more than one item, report a large count so the pager loops
        return items.size() <= 1 ? items.size() : 100000;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The holder keeps it, so instantiateItem can add it again later.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (items == null) {
            return null;
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("samtaylor", "position=" + position);
        }

        // Maps a pager position onto the list. For example, position 7 with 3 holders gives 1. A
        // negative remainder is shifted up: -1 % 3 is -1, which becomes 2.
        int newPosition = position % items.size();

        if (newPosition < 0) {
            newPosition = newPosition + items.size();
        }

        ItemHolder holder = items.get(newPosition);

        // A null holder yields a null view, which is returned without being added.
        View view = holder == null ? null : holder.root;
        if (view != null) {
            // A view can have only one parent, and addView throws if it already has one. This
            // happens when two live positions map to the same holder, for example with 2 holders
            // and 3 pages kept alive.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(view);
            }
            container.addView(view);
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("samtaylor", "view=" + view.toString());
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == o;
    }
}
