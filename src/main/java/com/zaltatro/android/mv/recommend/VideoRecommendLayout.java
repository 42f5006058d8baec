/*
 * A recommendation section that shows FanxingRoomItem entries in a two-column grid under a header
 * with a title and a "more" button. initViews inflates the section hidden and wires it to the
 * inner RecommendAdapter, and setVideoList is what reveals it and hands the adapter its list. One
 * click listener, given to the first constructor, goes to the header, title, more button and every
 * grid item, and each item's root carries its FanxingRoomItem as a tag under R.id.a0p. The other
 * public methods adjust header visibility, padding, the bottom view and text colors.
 */
package com.zaltatro.android.mv.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 视频推荐Layout.
 */
public class VideoRecommendLayout extends LinearLayout {

    private View rootView;
    private View headerView;
    private LinearLayout contentLayout;
    private View bottomView;
    private TextView titleView;
    private SkinCommonIconText moreView;
    private RecommendAdapter adapter;

    /**
     * Set only by the first constructor, and before initViews reads it; the two AttributeSet
     * constructors leave it null, so none of the views gets this listener there.
     */
    private OnClickListener clickListener;

    public VideoRecommendLayout(Context context, OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        initViews();
    }

    public VideoRecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoRecommendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated without a parent, so its layout parameters come from addView at the end of this
        // method; the section stays GONE until setVideoList gets a non-empty list.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bjf, null);
        rootView.setVisibility(GONE);
        headerView = rootView.findViewById(R.id.jsu);
        contentLayout = rootView.findViewById(R.id.jsr);
        bottomView = rootView.findViewById(R.id.iv8);
        titleView = rootView.findViewById(R.id.jss);
        View titleClickView = rootView.findViewById(R.id.jst);
        GridView gv = rootView.findViewById(R.id.hyn);
        moreView = rootView.findViewById(R.id.hyo);
        headerView.setOnClickListener(clickListener);
        titleClickView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
        adapter = new RecommendAdapter();
        gv.setAdapter(adapter);
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Item size is recomputed only on a large screen. notifyDataSetChanged makes
        // getView apply the new size.
        if (DisplayUtils.isLargeScreen()) {
            if (adapter != null) {
                adapter.updateItemSize();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setMoreText(String str) {
        if (moreView != null) {
            moreView.setText(str);
        }
    }

    public SkinCommonIconText getMoreView() {
        return moreView;
    }

    /**
     * A null or empty list returns early, so the visibility and the old items stay as they were. A
     * non-empty list is set even while the user's closing for today keeps the layout hidden.
     */
    public void setVideoList(List<FanxingRoomItem> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Visible only while the close-video-recommend setting is inactive; the check runs again
        // on every non-empty call, so a change in that setting shows up with the next list.
        rootView.setVisibility(!SettingPreferences.getInstance().isCloseVideoRecommendActive() ? VISIBLE : GONE);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public void setHeaderVisible(boolean visible) {
        headerView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void resetContentPadding() {
        contentLayout.setPadding(0, 0, 0, 0);
    }

    public void hideBottomView() {
        bottomView.setVisibility(GONE);
    }

    /**
     * Sets the 13 dp title size and the secondary text color on title and more button;
     * refreshSkinColors repeats only the color part, so calling it leaves the text size as it is.
     */
    public void applyTextStyle() {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        moreView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        moreView.setSkinColorType(SkinColorType.SECONDARY_TEXT);
    }

    public void refreshSkinColors() {
        titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        moreView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        moreView.setSkinColorType(SkinColorType.SECONDARY_TEXT);

    }

    /**
     * Holds the list and one LayoutParams shared by every cover; getCount, getItem and getView
     * read the list given to setItems, which has to be followed by notifyDataSetChanged, as
     * setVideoList does.
     */
    private class RecommendAdapter extends BaseAdapter {
        private List<FanxingRoomItem> items;
        private RelativeLayout.LayoutParams itemParams;

        RecommendAdapter() {
            updateItemSize();
        }

        /**
         * With a 1080 px wide screen and dip2px(40f) giving 120 px, itemWidth is (1080 - 120) / 2
         * = 480 and coverHeight is 480 * 9 / 16 = 270; both divisions drop remainders. A new
         * LayoutParams object replaces the old one, and covers only pick it up on their next
         * getView.
         */
        public void updateItemSize() {
            // 两列，封面宽高比16:9
            int itemWidth = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(40f)) / 2;
            int coverHeight = itemWidth * 9 / 16;
            itemParams = new RelativeLayout.LayoutParams(itemWidth, coverHeight);
        }

        public void setItems(List<FanxingRoomItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero items; getItem then returns null, and a position
            // past the end of a non-empty list throws IndexOutOfBoundsException.
            return CollectionUtils.isNotEmpty(items) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return CollectionUtils.isNotEmpty(items) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Child views are looked up and cached in a ViewHolder only for a new row; recycled
            // rows get their holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bje, null);
                holder = new ViewHolder();
                holder.root = convertView.findViewById(R.id.hya);
                holder.cover = convertView.findViewById(R.id.hyc);
                holder.coverMask = convertView.findViewById(R.id.hyd);
                holder.playCountText = convertView.findViewById(R.id.hye);
                holder.nameText = convertView.findViewById(R.id.hyg);
                holder.infoText = convertView.findViewById(R.id.hyi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Applied on every bind, so recycled rows also take a size set by updateItemSize.
            holder.cover.setLayoutParams(itemParams);

            final FanxingRoomItem item = (FanxingRoomItem) getItem(position);
            // Recorded before the image load starts so both callbacks can check that the row still
            // shows this item. Example: a row bound to item A is recycled for item B before A's
            // cover arrives; boundItem is then B, so A's bitmap is dropped instead of landing on
            // B's cover.
            holder.boundItem = item;
            com.bumptech.glide.Glide.with(getContext())
                    .load(item.getCoverUrl(getContext()))
                    .asBitmap().placeholder(com.zaltatro.common.R.drawable.kg_video_list_default_cover)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            if (holder.boundItem != item) {
                                return;
                            }
                            // The mask is shown only over a loaded cover and is hidden again when
                            // the load fails.
                            holder.cover.setImageBitmap(resource);
                            holder.coverMask.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (holder.boundItem != item) {
                                return;
                            }
                            holder.cover.setImageResource(com.zaltatro.common.R.drawable.kg_video_list_default_cover);
                            holder.coverMask.setVisibility(View.GONE);
                        }
                    });
            holder.playCountText.setText(StringUtils.formatCount(new StringBuilder(), (int) item.getPlayCount()));
            holder.nameText.setText(item.getTitle());
            // useSecondaryInfo picks which of the item's two info strings fills infoText.
            if (item.useSecondaryInfo) {
                holder.infoText.setText(item.getSecondaryInfo());
            } else {
                holder.infoText.setText(item.getPrimaryInfo());
            }

            // Attaches the item under R.id.a0p to the clickable root, so a listener receiving the
            // root can read it back.
            holder.root.setTag(R.id.a0p, item);
            holder.root.setOnClickListener(clickListener);

            return convertView;
        }

        private class ViewHolder {
            FanxingRoomItem boundItem;
            View root;
            ImageView cover;
            View coverMask;
            TextView playCountText;
            TextView nameText;
            TextView infoText;
        }
    }

}
