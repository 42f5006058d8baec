/*
 * Base view holder for the guide page's sections, each a header (title, subtitle, action view)
 * over a nested AutoRecyclerView of cards. The constructor stores the fragment, context and
 * inflater, finds the header and list views, and calls computeItemSize, so subclasses have card
 * sizes before their own constructor bodies run. bindData and bindItem store the bound section in
 * mItem for subclasses to read. Taps on the action view go through onClick, which reports the
 * click, then handleClick, then the onActionClick hook that subclasses override.
 */
package com.zaltatro.android.mymusic.playlist.postguide.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.postguide.decoration.ItemSpacingDecoration;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;
import com.zaltatro.android.mymusic.playlist.postguide.widget.AutoRecyclerView;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PostGuideViewHolder<T extends PostGuideItem> extends KGCommRecyclerView.ViewHolder implements
        View.OnClickListener {

    protected Context context;
    protected DelegateFragment fragment;
    protected LayoutInflater inflater;

    protected FollowListener listener;

    protected AutoRecyclerView recyclerView;
    protected View actionView;
    protected TextView titleView;
    protected TextView subtitleView;

    protected String sourceTag;
    protected T mItem;

    /**
     * Card size in pixels, filled by computeItemSize during construction.
     */
    protected int itemWidth;
    protected int itemHeight;

    // 内边距
    protected int startMargin = DisplayUtils.dp2px(15.0f);
    // item之间的间距
    protected int itemSpacing = DisplayUtils.dp2px(9.0f);
    // 内边距
    protected int endMargin = DisplayUtils.dp2px(6.0f);

    /**
     * Insets for subclasses that size their cards with dividerSize gaps instead of itemSpacing.
     */
    protected int leftInset = DisplayUtils.dp2px(11.0f);
    protected int dividerSize = DisplayUtils.dp2px(1.0f);
    protected int rightInset = DisplayUtils.dp2px(10.0f);

    public interface FollowListener {

        void onFollow(long uid);

        void onUnfollow(long uid);
    }

    /**
     * Keeps its own list, so later changes to the caller's list do not reach the adapter until
     * setItems is called again.
     */
    public abstract static class PostGuideAdapter<T, VH extends RecyclerView.ViewHolder>
            extends RecyclerView.Adapter<VH> {
        private List<T> items = new ArrayList<T>();

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

        @Override
        public void onBindViewHolder(VH h, int position) {
            bindItemView(h, position);
        }

        public abstract void bindItemView(VH h, int position);

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * A null list is ignored and the previous items stay; callers still need
         * notifyDataSetChanged after this.
         */
        public void setItems(List<T> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        /**
         * Out-of-range positions give null rather than throwing, and the subclasses' bind methods
         * check for that.
         */
        public T getItem(int position) {
            if (position >= 0 && position < items.size()) {
                return this.items.get(position);
            }
            return null;
        }

    }

    @Override
    public void bindData(Object obj, int position) {
        bindItem((T) obj, position);
    }

    /**
     * The fragment must be non-null, since its context is read at once and the inflater is built
     * from it.
     */
    public PostGuideViewHolder(View itemView, DelegateFragment fragment, FollowListener listener, String sourceTag) {
        super(itemView);
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.sourceTag = sourceTag;
        initViews();
    }

    public PostGuideViewHolder(View itemView, DelegateFragment fragment, String sourceTag) {
        this(itemView, fragment, null, sourceTag);
    }

    /**
     * Unchecked cast: the caller's target type decides the view type. A null root gives null.
     */
    public <T extends View> T findView(View view, int resId) {
        if (view != null) {
            return (T) view.findViewById(resId);
        }
        return null;
    }

    private void initViews() {
        this.recyclerView = findView(itemView, R.id.recycler_view);
        // Every section layout must contain the nested list, because it is used here without a
        // null check.
        this.recyclerView.attachScrollHelper();
        this.actionView = findView(itemView, com.zaltatro.android.remix.R.id.iuh);
        this.titleView = this.findView(itemView, com.zaltatro.android.remix.R.id.gpv);
        this.subtitleView = this.findView(itemView, com.zaltatro.android.remix.R.id.iui);

        this.actionView.setOnClickListener(this);
        // This overridable call runs from the constructor, so an override executes before the
        // subclass's own fields are initialised.
        computeItemSize();
    }

    // 每行三个item，高度按固定宽高比计算
    protected void computeItemSize() {
        // For a 1080px screen where dp2px gives 45, 27 and 18, the width is (1080 - 45 - 81 - 18)
        // / 3 = 312 and the height is 312 * 314 / 208 = 471.
        int parentWidth = DisplayUtils.getScreenWidth(context) - startMargin - itemSpacing * 3 - endMargin;
        this.itemWidth = parentWidth / 3;
        this.itemHeight = itemWidth * 314 / 208;
    }

    /**
     * The default gap is itemSpacing; subclasses replace this decoration.
     */
    protected ItemSpacingDecoration createItemDecoration() {
        return new ItemSpacingDecoration(itemSpacing, 0, 0, 0)
                .setFirstTop(0);
    }


    protected void setActionVisible(boolean visible) {
        if (this.actionView != null) {
            this.actionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setSubtitleVisible(boolean visible) {
        if (this.subtitleView != null) {
            this.subtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * super.bindData runs first, then mItem is set even when item is null.
     */
    public void bindItem(T item, int position) {
        super.bindData(item, position);
        this.mItem = item;
    }

    /**
     * The 400 ms throttle call comes first; only the action view's id then triggers onActionClick.
     */
    public void handleClick(View v) {
        ViewClickUtils.throttleClick(v, 400);
        if (v.getId() == com.zaltatro.android.remix.R.id.iuh) {
            onActionClick(v);
        }
    }

    protected void onActionClick(View v) {

    }

    @Override
    public void onClick(View v) {
        // Tracking errors are ignored so the click is still handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }
}
