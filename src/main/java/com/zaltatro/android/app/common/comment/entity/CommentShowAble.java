package com.zaltatro.android.app.common.comment.entity;

/** Something the comment page can show in its picture dialog (CommentShowDialog): the picture's address. */
public interface CommentShowAble {
    String getShowPic();
}
