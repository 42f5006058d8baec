package com.zaltatro.android.app.player.comment.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/** The views of one comment row that a processor binds: the writer, the time, the text and the actions. */
public class CommentViewHolder {
    public final View rootView;
    public final ItemHolder itemHolder;

    public CommentViewHolder(View rootView) {
        this.rootView = rootView;
        this.itemHolder = new ItemHolder(rootView);
    }

    /** The writer's avatar and name, the tag beside it, the time, the text, the like count, reply and play. */
    public static class ItemHolder {
        public final ImageView avatarView;
        public final TextView nameView;
        public final TextView tagView;
        public final TextView timeView;
        public final TextView contentView;
        public final TextView likeView;
        public final View replyView;
        public final ImageView playIconView;

        public ItemHolder(View root) {
            avatarView = (ImageView) root.findViewById(R.id.cmt_avatar);
            nameView = (TextView) root.findViewById(R.id.cmt_name);
            tagView = (TextView) root.findViewById(R.id.cmt_tag);
            timeView = (TextView) root.findViewById(R.id.cmt_time);
            contentView = (TextView) root.findViewById(R.id.cmt_content);
            likeView = (TextView) root.findViewById(R.id.cmt_like);
            replyView = root.findViewById(R.id.cmt_reply);
            playIconView = (ImageView) root.findViewById(R.id.cmt_play);
        }
    }
}
