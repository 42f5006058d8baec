/*
 * Backs a recycler list of tab models, each shown through one MV view-holder type. Callers add
 * models with addItems and may patch live-room state in place by room id; addItems and
 * updateFirstItemFlag do not refresh the view themselves. The update methods cast every model to
 * VideoModel and walk its room items. The listeners passed to each new holder are the ones set at
 * the moment it is created.
 */
package com.zaltatro.android.app.tabting.recommend.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.feed.model.VideoModel;
import com.zaltatro.android.app.tabting.holder.TabtingMvViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mv.list.MvFavoritePresenter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RecommendRecyclerAdapter extends KGCommRecyclerView.Adapter {
    private MvFavoritePresenter mvListener;
    private View.OnClickListener clickListener;

    /**
     * The fragment and inflater are kept for creating holders; the items list is already
     * initialised by its field declaration before this body runs.
     */
    public RecommendRecyclerAdapter(DelegateFragment delegateFragment) {
        fragment = delegateFragment;
        inflater = delegateFragment.getLayoutInflater(null);
    }


    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public void setMvListener(MvFavoritePresenter mvListener) {
        this.mvListener = mvListener;
    }

    @Override
    public KGCommRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, so every row uses the same layout and holder; setClickListener
        // and setMvListener must be called before rows are created or the holders receive null.
        return new TabtingMvViewHolder(inflater.inflate(R.layout.bm1, null), fragment, mvListener, clickListener, false);
    }

    @Override
    public void onBoundViewHolder(KGCommRecyclerView.ViewHolder holder, int position) {
        // The item may be null when the position is out of range, as getItem returns null rather
        // than throwing.
        if (holder != null) {
            holder.bindData(getItem(position), position);
        }
    }

    private ArrayList<TabModel> items = new ArrayList<>();

    private TabModel getItem(int position) {
        if (items != null && !items.isEmpty() && position >= 0 && position < items.size())
            return items.get(position);
        return null;
    }

    /**
     * Scanning stops at the first model with no room items, so models after it are never checked.
     * After a match the inner loop ends but the outer loop goes on, so the same room id in several
     * models triggers a refresh for each.
     */
    public void updateItemStatus(long roomId, int status) {
        if (items != null && items.size() > 0) {
            Iterator<TabModel> iterator = items.iterator();
            while (iterator.hasNext()) {
                VideoModel videoModel = (VideoModel) iterator.next();
                if (videoModel != null && videoModel.items != null && videoModel.items.size() > 0) {
                    for (FanxingRoomItem roomItem : videoModel.items) {
                        if (roomItem.getRoomId() == roomId) {
                            roomItem.setStatus(status);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                } else
                    break;
            }
        }
    }

    /**
     * Same walk as updateItemStatus; the play time is narrowed from long to int before it is
     * stored.
     */
    public void updateItemPlayState(long roomId, boolean state, long time) {
        if (items != null && items.size() > 0) {
            Iterator<TabModel> iterator = items.iterator();
            while (iterator.hasNext()) {
                VideoModel videoModel = (VideoModel) iterator.next();
                if (videoModel != null && videoModel.items != null && videoModel.items.size() > 0) {
                    for (FanxingRoomItem roomItem : videoModel.items) {
                        if (roomItem.getRoomId() == roomId) {
                            roomItem.setPlayState(state);
                            roomItem.setPlayTime((int) time);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                } else
                    break;
            }
        }
    }

    private LayoutInflater inflater;
    private DelegateFragment fragment;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the live list, so changes made through it alter the adapter's data without any
     * notify call.
     */
    public ArrayList<TabModel> getItems() {
        return items;
    }

    /**
     * With atStart the whole array is inserted at index 0 in its own order, for example [a,b] into
     * [c] gives [a,b,c]; no refresh is triggered here.
     */
    public void addItems(TabModel[] itemArray, boolean atStart) {
        List<TabModel> itemList = Arrays.asList(itemArray);
        if (atStart) {
            items.addAll(0, itemList);
        } else {
            items.addAll(itemList);
        }
    }

    /**
     * 更新首个直播间的标记
     *
     * @param sbyOrder true 记为 1, false 记为 0
     * @param sbyRoomId 直播间id
     */
    public void updateFirstItemFlag(boolean sbyOrder, int sbyRoomId) {
        // Only the first room item of each model is compared; the walk ends on the first match or
        // on the first model with no room items, and no refresh is triggered.
        if (items != null && items.size() > 0) {
            Iterator<TabModel> iterator = items.iterator();
            while (iterator.hasNext()) {
                VideoModel videoModel = (VideoModel) iterator.next();
                if (videoModel != null && videoModel.items != null && videoModel.items.size() > 0) {
                    FanxingRoomItem roomItem = videoModel.items.get(0);
                    if (roomItem.getRoomId() == sbyRoomId) {
                        roomItem.setStandbyOrder(sbyOrder ? 1 : 0);
                        break;
                    }
                } else
                    break;
            }
        }
    }
}
