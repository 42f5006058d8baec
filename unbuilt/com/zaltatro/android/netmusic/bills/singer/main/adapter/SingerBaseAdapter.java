/*
 * Generic base adapter for singer rank rows. It owns the item list and recycles one inflated row
 * per position, keeping a ViewHolder in the row's tag. Filling each row is left to the bindView
 * hook that subclasses override. Follow status and the host activity come from the
 * DiscoverySingerFragment passed in, so every lookup goes through that fragment. The hot-label
 * icon and the two follow-button states are created once per adapter and shared by every row
 * holder.
 */
package com.zaltatro.android.netmusic.bills.singer.main.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.netmusic.bills.singer.main.ui.DiscoverySingerFragment;
import com.zaltatro.android.netmusic.bills.singer.main.widget.RankTextView;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.button.StateFactory;

import java.util.ArrayList;
import java.util.List;

public class SingerBaseAdapter<T> extends BaseAdapter implements SkinAware {

    /**
     * Backing list for getCount and getItem. getItems hands out this same list, and clearItems and
     * addItems change it without notifying observers, so callers must call notifyDataSetChanged
     * themselves.
     */
    protected List<T> items = new ArrayList<T>();
    /**
     * Row layout inflated in getView; SingerHotAdapter also uses this same id as the key for the
     * setTag and getTag calls that link a view to its bound item.
     */
    protected final int itemLayoutId = R.layout.adl;
    protected DiscoverySingerFragment fragment;

    protected Drawable hotIcon;
    /**
     * Shared by every row's follow button; the two states differ only in the second argument to
     * StateFactory.create, 2 here and 0 below.
     */
    protected AbsButtonState followedState = StateFactory.create(null, 2, 2, 0, true);
    protected AbsButtonState unfollowedState = StateFactory.create(null, 0, 2, 0, true);

    public SingerBaseAdapter(DiscoverySingerFragment discoverysingerfragment) {
        fragment = discoverysingerfragment;
        // mutate() gives this adapter its own drawable state, so resizing it does not change other
        // users of the resource. It must be set here, before any ViewHolder is built, because each
        // holder's constructor puts it on its hotLabel.
        hotIcon = discoverysingerfragment.getResources().getDrawable(R.drawable.ex1).mutate();
        DrawableUtils.setSize(hotIcon, 9F, 13F);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the list is cleared or reordered.
        return i;
    }

    public List<T> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Appends in the given order and allows duplicates; a null list makes addAll throw
     * NullPointerException.
     */
    public void addItems(List<T> list) {
        items.addAll(list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        com.zaltatro.android.netmusic.bills.singer.main.adapter.SingerBaseAdapter.ViewHolder viewholder;
        if (view == null) {
            // Inflating with a null parent means the root's layout params are not resolved against
            // the list at this point.
            view = fragment.getLayoutInflater().inflate(itemLayoutId, null);
            viewholder = new com.zaltatro.android.netmusic.bills.singer.main.adapter.SingerBaseAdapter.ViewHolder(view);
            view.setTag(viewholder);
        } else {
            viewholder = (com.zaltatro.android.netmusic.bills.singer.main.adapter.SingerBaseAdapter.ViewHolder) view.getTag();
        }
        bindView(i, viewholder);
        return view;
    }

    /**
     * Empty by default. getView calls it for every row, new or recycled, with the holder to fill
     * for position i.
     */
    protected void bindView(int i, com.zaltatro.android.netmusic.bills.singer.main.adapter.SingerBaseAdapter.ViewHolder viewholder) {
    }

    public void updateSkin() {
    }

    protected AbsBaseActivity getActivity() {
        return fragment.getContext();
    }

    protected boolean isFollowing(long l) {
        return fragment.isFollowed(l);
    }

    /**
     * Non-static inner class, so its constructor can read the adapter's hotIcon. It looks up every
     * child view once per inflated row, keeping findViewById out of each bind.
     */
    protected class ViewHolder {

        View itemView;
        RankTextView rankView;
        CircleImageView avatarView;
        TextView nameView;
        TextView subtitleView;
        TextView heatView;
        KGCommonButton followButton;

        View followContainer;
        TextView countView;
        View rankIconsContainer;
        View energyPanel;
        TextView hotLabel;
        View energyButton;
        ImageView trendIcon;
        /**
         * Three fixed slots in layout order; SingerHotAdapter shows at most this many contributor
         * avatars.
         */
        List<ImageView> rankIcons = new ArrayList<ImageView>();

        public ViewHolder(View view) {
            itemView = view.findViewById(R.id.h5a);

            rankView = (RankTextView) view.findViewById(R.id.h5b);
            avatarView = (CircleImageView) view.findViewById(R.id.b6w);
            nameView = (TextView) view.findViewById(R.id.b6t);
            subtitleView = (TextView) view.findViewById(R.id.dvz);
            heatView = (TextView) view.findViewById(R.id.b6v);
            followButton = (KGCommonButton) view.findViewById(R.id.b6c);

            followContainer = view.findViewById(R.id.h5e);
            energyPanel = view.findViewById(R.id.h5f);
            hotLabel = (TextView) view.findViewById(R.id.h5g);
            countView = (TextView) view.findViewById(R.id.h5c);
            energyButton = view.findViewById(R.id.h5d);
            trendIcon = (ImageView) view.findViewById(R.id.h57);
            rankIconsContainer = view.findViewById(R.id.gxe);
            rankIcons.add((ImageView) view.findViewById(R.id.h4t));
            rankIcons.add((ImageView) view.findViewById(R.id.h4v));
            rankIcons.add((ImageView) view.findViewById(R.id.h4x));

            // One-time styling kept for the holder's life. Background and border color 0 are fully
            // transparent, the label gets a 5 dp icon gap, and the avatar gets a 2 dp border and a
            // 54 by 54 dp size. SingerHotAdapter later sets the border color per position.
            rankView.setBackgroundColor(0);
            hotLabel.setCompoundDrawablePadding(DisplayUtil.dip2px(KGApplication.getContext(), 5F));
            // Every row shares the single hotIcon instance created by the adapter.
            hotLabel.setCompoundDrawables(hotIcon, null, null, null);
            avatarView.setBorderWidth(DisplayUtil.dip2px(KGApplication.getContext(), 2F));
            avatarView.setBorderColor(0);
            ViewUtils.setSize(avatarView, DisplayUtil.dip2px(KGApplication.getContext(), 54F), DisplayUtil.dip2px(KGApplication.getContext(), 54F));
            ViewUtils.setSize(trendIcon, DisplayUtil.dip2px(KGApplication.getContext(), 5F), DisplayUtil.dip2px(KGApplication.getContext(), 9.1F));
        }
    }
}
