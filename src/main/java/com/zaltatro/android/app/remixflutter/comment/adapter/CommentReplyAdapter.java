/*
 * Binds one reply row, a CommentReplyEntity, into the reply list through the multitype
 * ItemViewBinder hooks, with its own layout and fields. The row shows the content, user name,
 * update time, avatar and musician badge. Taps and long presses are reported to DataCollector and
 * then routed to two separate listeners, ClickCallback and LongClickCallback. Each listener is set
 * on its own and read only when its event happens.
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

import java.util.Date;

public class CommentReplyAdapter extends ItemViewBinder {

    private ClickCallback clickCallback;

    private LongClickCallback longClickCallback;

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Items for this binder must be CommentReplyEntity instances, or the cast throws
        // ClassCastException.
        bindItem((ReplyViewHolder) holder, (CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity) item);
    }

    protected ReplyViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.z0, parent, false);
        return new ReplyViewHolder(view);
    }

    protected void bindItem(ReplyViewHolder holder, final CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity comment) {
        holder.contentView.setText(comment.getContent());
        holder.nameView.setText(comment.getUser_name());
        // If updatetime is missing or not in this pattern, parseDate gives null and timeView is
        // cleared.
        Date bDate = DateUtils2.parseDate(comment.getUpdatetime(), "yyyy-MM-dd HH:mm:ss");
        // The empty-text branch matters because holders are recycled and would otherwise keep the
        // last reply's time.
        if (bDate != null) {
            long tmpTime = bDate.getTime();
            holder.timeView.setText(DateUtils2.formatTime(tmpTime, comment.getUpdatetime()));
        } else {
            holder.timeView.setText("");
        }
        // The avatar comes from getUser_pic; the placeholder drawable shows until it loads.
        Glide.with(KGApplication.getContext())
                .load(comment.getUser_pic())
                .placeholder(R.drawable.fgz)
                .into(holder.avatarView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics errors are swallowed, so a reporting failure cannot stop the click
                // from reaching clickCallback.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                if (clickCallback != null) {
                    clickCallback.onItemClick(comment, holder.getAdapterPosition());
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
                if (longClickCallback != null) {
                    // Long press and click use separate listener fields, so either may be set
                    // without the other. The position is read at press time and may be NO_POSITION
                    // (-1) for a row being removed.
                    longClickCallback.onItemLongClick(comment, holder.getAdapterPosition());
                }
                // Returning true consumes the event even when no listener is set, so a long press
                // never falls through to the click listener.
                return true;
            }
        });

        // Both visibility states are set explicitly so a recycled holder does not keep a badge
        // from an earlier reply; INVISIBLE keeps the badge's space.
        if (comment.isMusician()) {
            holder.musicianIcon.setVisibility(View.VISIBLE);
        } else {
            holder.musicianIcon.setVisibility(View.INVISIBLE);
        }

    }

    public void setLongClickListener(LongClickCallback longClickListener) {
        this.longClickCallback = longClickListener;
    }

    public void setClickListener(ClickCallback callback) {
        this.clickCallback = callback;
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        public TextView contentView;

        public TextView nameView;

        public TextView timeView;

        public KGPendantListAvatorImageView avatarView;

        public ImageView musicianIcon;

        /**
         * Uses the same view ids as the comment row, minus the time-offset view, so layout z0 has
         * to define these ids or binding hits null views.
         */
        public ReplyViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.g_z);
            nameView = itemView.findViewById(R.id.g_x);
            timeView = itemView.findViewById(R.id.ga0);
            avatarView = itemView.findViewById(R.id.g_w);
            musicianIcon = itemView.findViewById(R.id.g_y);
        }
    }



    public interface LongClickCallback {
        void onItemLongClick(CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity reply, int position);
    }

    public interface ClickCallback {

        void onItemClick(CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity reply, int position);

    }

}
