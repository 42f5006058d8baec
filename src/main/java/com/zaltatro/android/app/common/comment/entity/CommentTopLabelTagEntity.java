package com.zaltatro.android.app.common.comment.entity;

/**
 * A tab above a comment list ("default" is the plain list): its name, the list url it loads, the count the
 * server gave and the count cached before, and where the list was scrolled to.
 */
public class CommentTopLabelTagEntity {
    public String name;
    public String type;
    public String url;
    public int count;
    public int preCacheCount;
    public int mFirstVisiblePosition;
}
