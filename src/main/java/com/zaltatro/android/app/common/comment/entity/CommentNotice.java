package com.zaltatro.android.app.common.comment.entity;

/** The notice that a comment list may show above its comments (its pages read none of it yet). */
public class CommentNotice {
}
