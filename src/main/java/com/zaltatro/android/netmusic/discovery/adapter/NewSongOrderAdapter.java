/*
 * Feeds a KGRecyclerView list of upcoming songs that users can reserve, switching between one
 * empty, more or loading row and the entity rows. The show methods clear the three state flags,
 * set at most one and refresh the list; getCount and getItemType read the flags first, then fall
 * back to one row per entity plus a tail row when hasMore is set. Item rows style their action
 * button by comparing each entity's updateTime with serverTime, so setServerTime must come before
 * rows are bound. setHasMore does not refresh the list, so its effect appears only at the next
 * notify.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.DiscoveryNewSongOrderEntity;
import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class NewSongOrderAdapter extends AbstractKGRecyclerAdapter<DiscoveryNewSongOrderEntity> {

    public final int TYPE_ITEM = 1;
    public final int TYPE_LOADING = 2;
    public final int TYPE_EMPTY = 3;
    public final int TYPE_MORE = 4;
    public final int TYPE_TAIL = 5;

    /**
     * resetState clears all three flags and each show method sets at most one, so the list holds
     * either one state row or the entity rows.
     */
    private boolean showEmpty = false;
    private boolean showMore = false;
    private boolean showLoading = false;
    private boolean hasMore = false;
    /**
     * Reference time compared with entity.updateTime; while it stays 0, every entity with a
     * positive updateTime gets reserve styling instead of listen styling.
     */
    private long serverTime;

    private DelegateFragment fragment;
    private List<DiscoveryNewSongOrderEntity> entities;

    private View.OnClickListener moreClickListener;

    private View.OnClickListener orderClickListener;

    public NewSongOrderAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setOrderClickListener(View.OnClickListener orderClickListener) {
        this.orderClickListener = orderClickListener;
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void showEmpty() {
        resetState();
        showEmpty = true;
        notifyDataSetChanged();
    }

    public void showMore() {
        resetState();
        showMore = true;
        notifyDataSetChanged();
    }

    public void showLoading() {
        resetState();
        showLoading = true;
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void showItems() {
        resetState();
        notifyDataSetChanged();
    }

    public void resetState() {
        showLoading = false;
        showMore = false;
        showEmpty = false;
    }

    /**
     * The first batch becomes the list itself rather than a copy, and later batches are added to
     * it, so the caller's first list grows; once entities has items, data must not be null,
     * because addAll rejects null.
     */
    public void appendEntities(List<DiscoveryNewSongOrderEntity> data) {
        if (CollectionUtils.isEmpty(entities)) {
            entities = data;
        } else {
            entities.addAll(data);
        }
        setData(entities);
    }

    /**
     * Flags take priority in the order empty, more, loading; otherwise the last position is the
     * tail when hasMore is set. For example, 10 entities with hasMore give getCount 11, and
     * position 10 returns TYPE_TAIL.
     */
    @Override
    public int getItemType(int position) {
        if (showEmpty) {
            return TYPE_EMPTY;
        }
        if (showMore) {
            return TYPE_MORE;
        }
        if (showLoading) {
            return TYPE_LOADING;
        }
        if (hasMore && position == getCount() - 1) {
            return TYPE_TAIL;
        }

        return TYPE_ITEM;
    }

    /**
     * Inflates each row type against the parent without attaching it; an unknown type yields null,
     * though getItemType returns only the five constants.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = fragment.getLayoutInflater();
        if (viewType == TYPE_EMPTY) {
            View view = inflater.inflate(R.layout.kg_ucenter_empty_layout, parent, false);
            return new EmptyViewHolder(view);
        }

        if (viewType == TYPE_MORE) {
            View view = inflater.inflate(com.zaltatro.android.remix.R.layout.amd, parent, false);
            return new MoreViewHolder(view);
        }

        if (viewType == TYPE_LOADING) {
            View view = inflater.inflate(R.layout.kg_ucenter_loading_layout, parent, false);
            return new LoadingViewHolder(view);
        }

        if (viewType == TYPE_TAIL) {
            View view = inflater.inflate(com.zaltatro.android.remix.R.layout.bt9, parent, false);
            return new FooterViewHolder(view);
        }

        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(com.zaltatro.android.remix.R.layout.acb, parent, false);
            return new ItemViewHolder(view);
        }

        return null;
    }


    class EmptyViewHolder extends KGRecyclerView.ViewHolder {

        private TextView emptyTextView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyTextView = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.dus);
        }
    }

    class MoreViewHolder extends KGRecyclerView.ViewHolder {

        private View moreView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            moreView = itemView.findViewById(com.zaltatro.android.remix.R.id.d5t);
        }
    }

    class LoadingViewHolder extends KGRecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FooterViewHolder extends KGRecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {

        // The casts rely on onMakeViewHolder having built the matching holder type; loading and
        // tail rows need no binding, and the more row takes the current moreClickListener on each
        // bind.
        if (getItemType(position) == TYPE_EMPTY) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyTextView.setText("暂无即将发行的新歌推荐哦");
        } else if (getItemType(position) == TYPE_MORE) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            moreViewHolder.moreView.setOnClickListener(moreClickListener);
        } else if (getItemType(position) == TYPE_ITEM) {
            holder.refresh(getItem(position), position);
        }

    }

    /**
     * A state flag gives exactly one row; otherwise an empty list gives zero rows even with
     * hasMore set, and a non-empty list gains one tail row when hasMore is set.
     */
    @Override
    public int getCount() {

        if (showEmpty || showMore || showLoading) {
            return 1;
        }

        return CollectionUtils.isEmpty(entities) ? 0 : hasMore ? entities.size() + 1 : entities.size();
    }

    public int getEntityCount() {
        return entities != null ? entities.size() : 0;
    }

    /**
     * Clears the entity list in place, which also empties the list first passed to appendEntities;
     * the next append then adopts its batch as the new list.
     */
    @Override
    public void clearData() {
        if (entities != null) {
            entities.clear();
        }

        super.clearData();
    }

    public class ItemViewHolder extends KGRecyclerView.ViewHolder {

        TextView titleView;
        ImageView coverView;
        TextView nameView;
        TextView timeView;
        TextView countView;
        TextView actionButton;

        /**
         * Each holder builds its own drawables, with colours read from the skin at the moment the
         * holder is created.
         */
        ButtonStyles styles = new ButtonStyles();

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(com.zaltatro.android.remix.R.id.h26);
            coverView = itemView.findViewById(com.zaltatro.android.remix.R.id.h27);
            nameView = itemView.findViewById(com.zaltatro.android.remix.R.id.h28);
            timeView = itemView.findViewById(com.zaltatro.android.remix.R.id.h29);
            countView = itemView.findViewById(com.zaltatro.android.remix.R.id.h2_);
            actionButton = itemView.findViewById(com.zaltatro.android.remix.R.id.h2a);
        }

        @Override
        public void refresh(Object object, int position) {
            bindEntity((DiscoveryNewSongOrderEntity) object, position);
        }

        /**
         * extra is the optional title line, subtitle is used as the cover image URL, and
         * updateTime is divided by 1000 before it is formatted as hours and minutes.
         */
        public void bindEntity(DiscoveryNewSongOrderEntity entity, int position) {
            super.refresh(entity, position);

            titleView.setVisibility(TextUtils.isEmpty(entity.extra) ? View.GONE : View.VISIBLE);
            titleView.setText(entity.extra);
            com.bumptech.glide.Glide.with(fragment.getContext())
                    .load(DisplayUtils.getSizedImageUrl(fragment.getContext(), entity.subtitle, 3, false))
                    .placeholder(com.zaltatro.android.remix.R.drawable.f0h).into(coverView);

            nameView.setText(entity.title);
            timeView.setText(DateUtils2.formatTime(entity.updateTime / 1000, "HH:mm"));
            countView.setText(entity.pageNum + "人预约");
            // The keyed tag is reset to false on every bind so that a recycled button does not
            // keep an earlier entity's true flag; it becomes true only in the listen state.
            actionButton.setTag(com.zaltatro.android.remix.R.id.h2a, false);

            // Entities whose updateTime has reached serverTime get a filled listen button. Later
            // ones get an outlined reserved button only when count is 1 and a valid user exists,
            // and a filled reserve button otherwise.
            if (entity.updateTime <= serverTime) {
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackground(styles.fillDrawable);
                actionButton.setText("收听");
                actionButton.setTag(com.zaltatro.android.remix.R.id.h2a, true);
            } else {
                if (entity.count == 1 && UserPrefs.hasValidUser()) {
                    actionButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                    actionButton.setBackground(styles.strokeDrawable);
                    actionButton.setText("已预约");
                } else {
                    actionButton.setTextColor(Color.WHITE);
                    actionButton.setBackground(styles.fillDrawable);
                    actionButton.setText("预约");
                }
            }
            // The plain tag carries the entity to orderClickListener, separate from the keyed
            // boolean tag set above.
            actionButton.setTag(entity);
            actionButton.setOnClickListener(orderClickListener);
        }
    }

    /**
     * Two rounded button backgrounds with 13dp corners in the common widget skin colour, one drawn
     * as a 1dp outline and one filled.
     */
    private class ButtonStyles {
        GradientDrawable strokeDrawable = new GradientDrawable();
        GradientDrawable fillDrawable;


        public ButtonStyles() {
            strokeDrawable.setStroke(DisplayUtils.dip2px(1), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            strokeDrawable.setCornerRadius(DisplayUtils.dip2px(13));

            fillDrawable = new GradientDrawable();
            fillDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            fillDrawable.setCornerRadius(DisplayUtils.dip2px(13));
        }
    }
}
