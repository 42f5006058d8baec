/*
 * Holds one comment tab entry: id, key, name, count, type, title, flags and top label. The
 * constructor turns a null key or name into an empty string, stores title and topLabel as given,
 * and leaves enabled and selected false until set directly.
 */
package com.zaltatro.android.app.common.comment.event;

import com.zaltatro.android.app.common.comment.entity.CommentTopLabelTagEntity;

public class CommentInfo {
    public long commentId;
    public String key;
    public String name;
    public int count;
    public int type;

    public String title;
    public boolean enabled;
    public boolean selected;

    public CommentTopLabelTagEntity topLabel;

    public CommentInfo(String title,long commentId, String key, String name,
                       int count, int type,CommentTopLabelTagEntity topLabel) {
        this.commentId = commentId;
        this.key = key == null ? "" : key;
        this.name = name == null ? "" : name;
        this.count = count;
        this.type = type;
        this.title = title;
        this.topLabel = topLabel;
    }
}
