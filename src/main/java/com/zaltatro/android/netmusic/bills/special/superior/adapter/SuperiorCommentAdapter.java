package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.widget.ListView;

import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter2;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The comment list of a playlist's detail page (SpecialCommentDelegate, its comment tab): the rows
 * of the player's comment list, shown in the page that hosts the tab.
 */
public class SuperiorCommentAdapter extends CommentListAdapter2 {

    public SuperiorCommentAdapter(DelegateFragment hostFragment, ListView listView,
                                  CommentListCallback callback) {
        super(hostFragment, listView, callback);
    }
}
