/*
 * Binds the footer row under a comment's replies that asks for more of them. The row's label is
 * built from a ReplyBundle's total. If the network is up, a tap swaps the label for a looping
 * loading animation. It then hands the bundle's replies, offset and page size to a
 * LoadMoreListener together with a StopAnimationCallback. The row stays in the loading state until
 * the listener invokes that callback, which restores the label.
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

public class LoadMoreAdapter extends ItemViewBinder {

    private LoadMoreListener callback;

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((LoadMoreViewHolder) holder, (ReplyBundle) item);
    }

    public void setCallback(LoadMoreListener callback) {
        this.callback = callback;
    }

    protected LoadMoreViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.z1, parent, false);
        return new LoadMoreViewHolder(view);
    }

    protected void bindItem(final LoadMoreViewHolder holder, final ReplyBundle bundle) {
        // A fixed three is taken off the total before display; with total 10 the label reads
        // "7评论".
        final int moreListSize = bundle.total - 3;
        holder.textView.setText(moreListSize + "评论");

        // A new callback is created on each bind and closes over this holder. Calling it after the
        // holder has been rebound affects whichever item now uses that holder.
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
                // The network check runs before any view change, so an offline tap only shows a
                // toast and leaves the label as it was.
                if (!DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), "未找到可用的网络连接");
                    return;
                }

                holder.textView.setVisibility(View.GONE);
                holder.loadingIcon.setVisibility(View.VISIBLE);
                holder.loadingAnimation.start();
                if (callback != null) {
                    // The third argument tells the listener whether total exceeds three: total 10
                    // passes true, total 3 passes false.
                    if (bundle.total > 3) {
                        callback.onLoadMore(bundle.comments, bundle.offset, true, holder.getAdapterPosition(), bundle.pageSize , stopCallback);
                    } else {
                        callback.onLoadMore(bundle.comments, bundle.offset, false, holder.getAdapterPosition(), bundle.pageSize, stopCallback);
                    }
                }
            }
        });
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        private ImageView loadingIcon;

        private AnimationDrawable loadingAnimation;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.ga1);
            loadingIcon = itemView.findViewById(R.id.fvn);
            // The icon's background in layout z1 must be an AnimationDrawable, or this cast throws
            // when the holder is created.
            loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        }
    }

    public interface LoadMoreListener {
        void onLoadMore(List<CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity> comments,  final int offset, boolean isShowMoreExist, int position, int loadSize, StopAnimationCallback callback);

    }



}
