/*
 * Feeds the short-video items of a ShortVideoModel into a KGRecyclerView as OpusVideoHolder rows
 * and forwards their taps to an OpusItemListener. setTabModel copies the model's opus list into
 * the adapter's own list and refreshes, and binding then reads items from that list by position.
 * Each holder is registered as a layout-change listener on the parent view while it is attached
 * and unregistered on detach. The parent is only known once onMakeViewHolder has run.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.feed.model.ShortVideoModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.holder.OpusVideoHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class OpusAdapter extends KGRecyclerView.Adapter {

    /**
     * A tap on the whole row reports its opus and the current tab model, while a tap on the volume
     * icon reports onMoreClick with no arguments.
     */
    public interface OpusItemListener {
        void onOpusClick(OpusInfo opus, TabModel model);

        void onMoreClick();
    }

    /**
     * The adapter's own copy of the items; it is replaced wholesale by setTabModel and is never
     * reassigned, so it is never null.
     */
    private List<OpusInfo> opusList = new ArrayList<>();
    private Context context;
    private DelegateFragment fragment;
    private OpusItemListener listener;
    /**
     * Parent passed to the most recent onMakeViewHolder call. It is null until the first holder is
     * created, and while it is null, attaching skips listener registration, layout refresh and
     * cover loading.
     */
    private ViewGroup parentGroup;
    private TabModel tabModel;

    @Override
    public void onViewAttachedToWindow(KGRecyclerView.ViewHolder viewHolder) {
        attachLayoutListener(viewHolder);
    }

    @Override
    public void onViewDetachedFromWindow(KGRecyclerView.ViewHolder viewHolder) {
        detachLayoutListener(viewHolder);
    }

    /**
     * Runs the base attach hook, then hooks the holder to the parent's layout changes and reloads
     * its layout and cover. The volume icon is synced to the static OpusVideoHolder.playingState,
     * so every attached holder shows the same state.
     */
    public void attachLayoutListener(KGRecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);

        if (viewHolder instanceof OpusVideoHolder) {
            OpusVideoHolder holder = (OpusVideoHolder) viewHolder;

            if (this.parentGroup != null) {
                this.parentGroup.addOnLayoutChangeListener(holder);
                holder.refreshLayout();
                holder.loadCover();
            }
            holder.updateVolumeIcon(OpusVideoHolder.playingState);
        }
    }

    /**
     * Mirror of attachLayoutListener: once its view leaves the window, the holder stops receiving
     * the parent's layout callbacks.
     */
    public void detachLayoutListener(KGRecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);

        if (viewHolder instanceof OpusVideoHolder) {
            if (this.parentGroup != null) {
                this.parentGroup.removeOnLayoutChangeListener((OpusVideoHolder) viewHolder);
            }
        }
    }

    public OpusAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        context = fragment.getContext();
    }

    /**
     * Null and the instance already held are both ignored, so passing the same model again after
     * its opusList changed does not refresh anything. The cast needs a ShortVideoModel, and a null
     * opusList leaves the adapter empty.
     */
    public void setTabModel(TabModel model) {
        if (model == null || this.tabModel == model) return;
        this.tabModel = model;
        ShortVideoModel shortVideoModel = (ShortVideoModel) model;
        List<OpusInfo> newList = shortVideoModel.opusList;
        opusList.clear();
        if (newList != null) {
            opusList.addAll(newList);
        }
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int viewType) {
        this.parentGroup = viewGroup;
        return new OpusVideoHolder(LayoutInflater.from(context).inflate(R.layout.bmo,
                viewGroup, false), fragment);
    }

    /**
     * Click listeners are replaced on every bind and capture the opus for this position. The
     * listener field is read at click time, so calling setListener after binding still takes
     * effect. A position outside the list binds a null opus.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder == null) return;

        if (viewHolder instanceof OpusVideoHolder) {
            OpusVideoHolder holder = (OpusVideoHolder) viewHolder;
            final OpusInfo opus = getOpus(i);
            holder.bind(opus, tabModel);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking errors are swallowed so they never stop the listener call below.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (listener != null) {
                        listener.onOpusClick(opus, tabModel);
                    }
                }
            });

            holder.volumeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
        }
    }

    public OpusInfo getOpus(int i) {
        if (opusList == null || i < 0 || i >= opusList.size()) return null;
        return opusList.get(i);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it show only after a
     * notify call.
     */
    public List<OpusInfo> getOpusList() {
        return opusList;
    }

    @Override
    public int getCount() {
        return opusList != null ? opusList.size() : 0;
    }

    public void setListener(OpusItemListener listener) {
        this.listener = listener;
    }
}
