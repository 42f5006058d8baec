/*
 * Empty marker type that PlaceholderCommentAdapter casts its items to.
 */
package com.zaltatro.android.app.remixflutter.comment.adapter;

public class ItemInfo {
}
