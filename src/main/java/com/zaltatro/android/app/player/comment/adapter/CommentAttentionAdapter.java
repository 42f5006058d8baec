package com.zaltatro.android.app.player.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal strip of a commenter's other comments under a comment ("TA的其他评论"): one card a
 * comment, with the commenter's avatar, name (in the rank colour) and text.
 */
public class CommentAttentionAdapter extends RecyclerView.Adapter<CommentAttentionAdapter.Holder> {

    private final DelegateFragment fragment;
    private final List<CommentEntity> comments = new ArrayList<>();
    private int rankColor;
    private String sourceName;

    public CommentAttentionAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /** Shows the given comments in place of the ones shown; null shows none. */
    public void setData(List<CommentEntity> list) {
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<CommentEntity> getCommentList() {
        return comments;
    }

    public void setRankColor(int rankColor) {
        this.rankColor = rankColor;
        notifyDataSetChanged();
    }

    /** The name of the strip, as its exposure and clicks are reported under. */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_attention_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CommentEntity entity = comments.get(position);
        holder.itemView.setTag(entity);
        holder.nameView.setText(TextUtils.isEmpty(entity.userName) ? entity.nickname : entity.userName);
        holder.nameView.setTextColor(rankColor);
        holder.contentView.setText(entity.getContentStr());
        String avatar = TextUtils.isEmpty(entity.userPic) ? entity.avatarUrl : entity.userPic;
        if (fragment != null && fragment.getContext() != null && !TextUtils.isEmpty(avatar)) {
            Glide.with(fragment.getContext()).load(avatar).placeholder(R.drawable.comment_attention_avatar)
                    .into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.comment_attention_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final TextView contentView;

        Holder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.comment_attention_avatar);
            nameView = (TextView) itemView.findViewById(R.id.comment_attention_name);
            contentView = (TextView) itemView.findViewById(R.id.comment_attention_content);
        }
    }
}
