/*
 * List adapter for purchased long-audio items that always shows pay state. Each row is an
 * ItemViewHolder wrapping a PurchasedItemHolder; binding runs from onBoundViewHolder through
 * refresh to bindAudio, which reads edit mode, menu support and click listeners from the adapter
 * through a weak reference. getSongs and getAudioArray copy the current data into new containers
 * for callers.
 */
package com.zaltatro.android.audiobook.asset.purchased;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.AbstractSongListAdapter;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PurchasedAdapter extends AbstractSongListAdapter<KGLongAudio> {

    public PurchasedAdapter(DelegateFragment fragment, CommentListCallback callback, Menu menu) {
        super(fragment, callback, menu);
    }

    @Override
    protected boolean shouldShowPayState() {
        return true;
    }

    /**
     * Builds a new list typed as KGSong, so adding to or removing from the result leaves the
     * adapter's own list unchanged.
     */
    public List<KGSong> getSongs() {
        List<KGSong> list = new ArrayList<>();
        for (KGLongAudio audio : getDatas()) {
            list.add(audio);
        }
        return list;
    }

    public KGLongAudio[] getAudioArray() {
        List<KGLongAudio> list = getDatas();
        // An absent or empty data list yields an empty array rather than null.
        if (list != null && list.size() > 0) {
            return list.toArray(new KGLongAudio[list.size()]);
        }
        return new KGLongAudio[0];
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the holder constructor sets the layout params itself: full
        // width, height wrapping content.
        View view = inflater.inflate(R.layout.aot, null);
        return new ItemViewHolder(new PurchasedItemHolder(view), this);
    }

    public static class ItemViewHolder extends KGRecyclerView.ViewHolder {
        private PurchasedItemHolder itemHolder;
        /**
         * Held weakly so the holder does not keep the adapter alive; listeners and flags are read
         * through it at bind time.
         */
        private WeakReference<PurchasedAdapter> adapterRef;

        @Override
        public void refresh(Object object, int position) {
            bindAudio((KGLongAudio) object, position);
        }

        public ItemViewHolder(PurchasedItemHolder holder, PurchasedAdapter adapter) {
            super(holder.getRootView());
            adapterRef = new WeakReference<>(adapter);

            itemHolder = holder;

            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            itemHolder.widgets.getIconButton().setOnClickListener(adapterRef.get().onItemClickListener);
            itemHolder.widgets.getIconArea().setVisibility(View.VISIBLE);
        }

        public void bindAudio(KGLongAudio audio, int position) {
            if (audio == null) {
                return;
            }

            // 节目编号
            audio.setIndex(position + 1);

            itemHolder.widgets.setEditMode(adapterRef.get().isEditMode());
            // 序号
            itemHolder.widgets.setPosition(position);
            // 填充item内部数据
            itemHolder.widgets.bindAudio(audio);
            // 选择按钮
            itemHolder.widgets.setCheckable(adapterRef.get().supportsMenu);
            //选中框点击事件
            itemHolder.widgets.getCheckBox().setOnClickListener(adapterRef.get().onSelectClickListener);
        }
    }
}
