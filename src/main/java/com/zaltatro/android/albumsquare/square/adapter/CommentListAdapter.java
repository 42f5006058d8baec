/*
 * Shows a short list of comments in a RecyclerView, at most maxCount rows. Each row gets an
 * emoji-parsed name and content plus a Glide-loaded avatar. A row click is first tracked by
 * DataCollector and then passed to AlbumContentCallback.onCommentClick with the row's adapter
 * position. setComments only stores the list and does not notify, so callers must refresh the
 * adapter themselves after changing it.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {

    /**
     * Caps the visible rows, so with 5 comments getItemCount returns min(5, 3) = 3 and only the
     * first three are bound.
     */
    private int maxCount = 3;
    private List<CommentEntity> comments;
    private DelegateFragment delegate;
    private AlbumContentCallback itemClickListener;

    public CommentListAdapter(DelegateFragment delegate) {
        this.delegate = delegate;
    }

    public void setComments(List<CommentEntity> comments) {
        // The list is kept by reference as passed and no change notification is sent here.
        this.comments = comments;
    }

    public List<CommentEntity> getComments() {
        return comments;
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int position) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bm, parent, false));
    }

    public void bindCommentViewHolder(CommentViewHolder holder, int position) {
        // Reads by the holder's current adapter position rather than the position argument; a null
        // entry skips all binding for that row.
        CommentEntity commentEntity = comments.get(holder.getAdapterPosition());
        if (commentEntity != null) {
            // Both strings are turned into emoji-aware CharSequences against the TextView each
            // will be set on.
            CharSequence nameCs = EmojiHelper.parseEmoji(delegate.getContext(),holder.nameView,commentEntity.userName);
            CharSequence contentCs = EmojiHelper.parseEmoji(delegate.getContext(),holder.contentView,commentEntity.getContentStr());
            // A failure in setText is only logged, so the avatar load below still runs for the
            // row.
            try {
                holder.nameView.setText(nameCs);
                holder.contentView.setText(contentCs);
            } catch (Exception e) {
                DebugLog.error(e);
            }
            // The placeholder drawable is shown until the avatar URL finishes loading.
            Glide.with(delegate.getContext()).load(commentEntity.userPic).placeholder(R.drawable.fgz).into(holder.avatarView);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        bindCommentViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until setComments supplies data.
        return null == comments ? 0 : Math.min(comments.size(), maxCount);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView contentView;
        private TextView nameView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            // Overrides the inflated layout params so each row fills the list's width and wraps
            // its height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            avatarView = (ImageView) itemView.findViewById(R.id.erl);
            contentView = (TextView) itemView.findViewById(R.id.erm);
            nameView = (TextView) itemView.findViewById(R.id.ern);


            // The listener reads itemClickListener at click time, so a listener set after the rows
            // exist still receives clicks; with none set, a click does nothing further.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onItemClick(View v) {
                    if(itemClickListener!= null) {
                        itemClickListener.onCommentClick(getAdapterPosition());
                    }
                }

                @Override
                public void onClick(View v) {
                    // A tracking failure is swallowed so the click is still forwarded to
                    // onItemClick.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    onItemClick(v);
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; rows already created pick it up on their next click.
     */
    public void setItemClickListener(AlbumContentCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
