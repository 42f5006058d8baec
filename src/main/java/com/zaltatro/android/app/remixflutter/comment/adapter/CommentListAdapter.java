/*
 * Binds one top-level comment row into a RecyclerView list through the multitype ItemViewBinder
 * hooks. onCreateViewHolder inflates the row and caches its child views in a CommentViewHolder.
 * bindViewHolder casts the item to a CmtListBean and fills in the content, nickname, relative time
 * offset, absolute send time, avatar and musician badge. Click and long click first report the
 * view to DataCollector and then pass the comment to the single ItemCallback. That callback is
 * read when the tap happens, so setCallback may be called before or after rows are bound.
 */
package com.zaltatro.android.app.remixflutter.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.miniapp.widget.multitype.ItemViewBinder;
import com.zaltatro.android.app.remixflutter.data.CommentResultEntity;
import com.zaltatro.android.common.widget.KGPendantListAvatorImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;

import java.util.Date;

public class CommentListAdapter extends ItemViewBinder {

    private ItemCallback callback;

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Items registered for this binder must be CmtListBean instances; any other type throws
        // ClassCastException here.
        bindItem((CommentViewHolder) holder, (CommentResultEntity.DataBean.CmtListBean) item);
    }

    protected CommentViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.z3, parent, false);
        return new CommentViewHolder(view);
    }

    protected void bindItem(CommentViewHolder holder, final CommentResultEntity.DataBean.CmtListBean comment) {
        holder.contentView.setText(comment.getContent());
        holder.nameView.setText(comment.getNickname());

        // formatDuration turns the comment's time offset into the text for timeOffsetView, using
        // the application context rather than the row's.
        String timeString = DateUtils2.formatDuration(KGApplication.getContext(), comment.getTime_offset());
        holder.timeOffsetView.setText(timeString);

        // If send_time is missing or not in this pattern, parseDate gives null and timeView is
        // cleared.
        Date bDate = DateUtils2.parseDate(comment.getSend_time(), "yyyy-MM-dd HH:mm:ss");
        // Both branches set the text because holders are recycled; skipping the empty case would
        // leave the previous comment's time visible.
        if (bDate != null) {
            long tmpTime = bDate.getTime();
            holder.timeView.setText(DateUtils2.formatTime(tmpTime, comment.getSend_time()));
        } else {
            holder.timeView.setText("");
        }
        // Glide shows the placeholder drawable until the avatar from getHeadimg loads, and loading
        // into a recycled ImageView replaces the request it had before.
        Glide.with(KGApplication.getContext())
                .load(comment.getHeadimg())
                .placeholder(R.drawable.fgz)
                .into(holder.avatarView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in analytics reporting is swallowed, so the callback below still
                // runs.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                if (callback != null) {
                    // The position is read at tap time, so it follows inserts and removals made
                    // since binding; RecyclerView returns NO_POSITION (-1) if the row is no longer
                    // in the adapter.
                    callback.onItemClick(comment, holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().onViewLongClick(v);
                } catch (Throwable e) {
                }
                if (callback != null) {
                    if(DebugLog.enabled) {
                        DebugLog.log("dev", "onLongClick。。。");
                    }
                    callback.onItemLongClick(comment, comment.getTime_offset());
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        // INVISIBLE keeps the badge's space in the layout, and setting both states clears a badge
        // left on a recycled holder.
        if (comment.isMusician()) {
            holder.musicianIcon.setVisibility(View.VISIBLE);
        } else {
            holder.musicianIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView timeOffsetView;

        public TextView contentView;

        public TextView nameView;

        public TextView timeView;

        public KGPendantListAvatorImageView avatarView;

        public ImageView musicianIcon;

        public CommentViewHolder(View itemView) {
            super(itemView);
            timeOffsetView = itemView.findViewById(R.id.ga2);
            contentView = itemView.findViewById(R.id.g_z);
            nameView = itemView.findViewById(R.id.g_x);
            timeView = itemView.findViewById(R.id.ga0);
            avatarView = itemView.findViewById(R.id.g_w);
            musicianIcon = itemView.findViewById(R.id.g_y);
        }
    }

    public interface ItemCallback {

        void onItemClick(CommentResultEntity.DataBean.CmtListBean comment, int position);

        void onItemLongClick(CommentResultEntity.DataBean.CmtListBean comments, int position);
    }

}
