/*
 * Binds a fixed-label row that asks for another page of replies described by a ReplyPageInfo. It
 * reuses layout z1 and the same view ids as the load-more row. If the network is up, a tap hides
 * the label and starts the loading animation. It then passes the page's indices, size and replies,
 * plus a StopAnimationCallback, to the ShowMoreListener. The label returns only when the listener
 * calls that callback.
 */
package com.zaltatro.android.app.remixflutter.comment.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.widget.multitype.ItemViewBinder;
import com.zaltatro.android.app.remixflutter.data.CommentResultEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;

import java.util.List;

public class ShowMoreAdapter extends ItemViewBinder {
    private ShowMoreListener listener;

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((ShowMoreViewHolder) holder, (ReplyPageInfo) item);
    }

    public void setCallback(ShowMoreListener callback) {
        this.listener = callback;
    }

    protected ShowMoreViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.z1, parent, false);
        return new ShowMoreViewHolder(view);
    }

    protected void bindItem(ShowMoreViewHolder holder, final ReplyPageInfo info) {
        // The label is constant, so unlike the load-more row nothing here depends on the item's
        // counts.
        holder.textView.setText("展示更多");

        // A new callback is created on each bind and bound to this holder. Nothing else in this
        // class restores the label or stops the animation once loading has started.
        final StopAnimationCallback stopCallback = new StopAnimationCallback() {
            @Override
            public void onAnimationStop() {
                holder.textView.setVisibility(View.VISIBLE);
                holder.loadingIcon.setVisibility(View.GONE);
                holder.loadingAnimation.stop();
            }
        };

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                // Checked before touching the views, so an offline tap shows only a toast and
                // leaves the row idle.
                if (!DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), "未找到可用的网络连接");
                    return;
                }
        
                holder.textView.setVisibility(View.GONE);
                holder.loadingIcon.setVisibility(View.VISIBLE);
                holder.loadingAnimation.start();
                if (listener != null) {
                    // Arguments go endIndex first, then startIndex, following ShowMoreListener's
                    // order. The position is read at tap time and may be NO_POSITION (-1) if the
                    // row is gone.
                    listener.onShowMore(info.endIndex, info.startIndex, holder.getAdapterPosition(), info.pageSize, info.replies, stopCallback);
                }
            }
        });
    }

    public class ShowMoreViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ImageView loadingIcon;

        public AnimationDrawable loadingAnimation;

        public ShowMoreViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.ga1);
            loadingIcon = itemView.findViewById(R.id.fvn);
            // Requires the icon background in z1 to be an AnimationDrawable; otherwise the cast
            // throws here.
            loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        }
    }

    public interface ShowMoreListener {

        void onShowMore(int endIndex, int startIndex, int position, int pageSize, List<CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity> replies, StopAnimationCallback callback);


    }
}
