package com.zaltatro.android.mv.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.mv.comment.entity.MVComment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the MV page's comment list: the hot comments first, then the latest ones. A row shows
 * the writer's name, the text and the like count; a tap on the name, the text or the like count
 * goes to the page's listener.
 */
public class CommentAdapter extends BaseAdapter {

    /** What the page does with a tap on a part of a comment row. */
    public interface ItemListener {
        void onAvatarClick(MVComment comment);

        void onNameClick(MVComment comment);

        void onContentClick(MVComment comment);

        void onPraiseClick(MVComment comment, View bubbleView);
    }

    private final Context context;
    private final List<MVComment> hotComments = new ArrayList<>();
    private final List<MVComment> comments = new ArrayList<>();
    private ItemListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setComments(List<MVComment> latest, List<MVComment> hot) {
        comments.clear();
        hotComments.clear();
        if (latest != null) {
            comments.addAll(latest);
        }
        if (hot != null) {
            hotComments.addAll(hot);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        comments.clear();
        hotComments.clear();
        notifyDataSetChanged();
    }

    /** A new comment of the user's own goes on top of the latest ones. */
    public void addComment(MVComment comment) {
        if (comment != null) {
            comments.add(0, comment);
            notifyDataSetChanged();
        }
    }

    /** A comment that comes with the next page goes at the end. */
    public void appendComment(MVComment comment) {
        if (comment != null) {
            comments.add(comment);
            notifyDataSetChanged();
        }
    }

    /** Replaces the row with the same id; returns whether one was found. */
    public boolean updateComment(MVComment comment) {
        if (comment == null || comment.id == null) {
            return false;
        }
        boolean found = replace(hotComments, comment) | replace(comments, comment);
        if (found) {
            notifyDataSetChanged();
        }
        return found;
    }

    /** Drops the rows with this comment's id (a deleted comment); returns whether one was found. */
    public boolean removeComment(MVComment comment) {
        if (comment == null || comment.id == null) {
            return false;
        }
        boolean found = false;
        for (List<MVComment> list : java.util.Arrays.asList(hotComments, comments)) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (comment.id.equals(list.get(i).id)) {
                    list.remove(i);
                    found = true;
                }
            }
        }
        if (found) {
            notifyDataSetChanged();
        }
        return found;
    }

    private static boolean replace(List<MVComment> list, MVComment comment) {
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (comment.id.equals(list.get(i).id)) {
                list.set(i, comment);
                found = true;
            }
        }
        return found;
    }

    @Override
    public int getCount() {
        return hotComments.size() + comments.size();
    }

    @Override
    public MVComment getItem(int position) {
        if (position < hotComments.size()) {
            return hotComments.get(position);
        }
        return comments.get(position - hotComments.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row;
        if (convertView != null && convertView.getTag() instanceof RowViews) {
            row = (RowViews) convertView.getTag();
        } else {
            row = new RowViews(context);
        }
        final MVComment comment = getItem(position);
        row.name.setText(comment.userName == null ? "" : comment.userName);
        StringBuilder text = new StringBuilder(comment.content == null ? "" : comment.content);
        if (comment.isReply && !TextUtils.isEmpty(comment.replyText)) {
            text.append("\n").append(comment.replyText);
        }
        row.content.setText(text);
        row.like.setText(String.valueOf(comment.like == null ? 0 : comment.like.count));
        row.like.setSelected(comment.like != null && comment.like.liked);
        row.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNameClick(comment);
                }
            }
        });
        row.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentClick(comment);
                }
            }
        });
        row.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick(comment, v);
                }
            }
        });
        return row.root;
    }

    /** One row: the writer's name, the text (with the comment it replies to) and the like count. */
    private static final class RowViews {
        final LinearLayout root;
        final TextView name;
        final TextView content;
        final TextView like;

        RowViews(Context context) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            name = new TextView(context);
            like = new TextView(context);
            top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            top.addView(like, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            content = new TextView(context);
            root.addView(top);
            root.addView(content);
            root.setTag(this);
        }
    }
}
