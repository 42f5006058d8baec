/*
 * Comment list adapter whose only change from its parent is how a tapped comment image is
 * previewed.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import android.widget.ListView;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter;
import com.zaltatro.android.app.player.comment.emoji.EmojiFacePreviewFragment;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;

public class ImagePreviewCommentAdapter extends CommentListAdapter {
    public ImagePreviewCommentAdapter(DelegateFragment host, ListView lv, CommentListCallback callback) {
        super(host, lv, callback);
    }

    @Override
    protected void openEmojiPreview(CommentContentEntity.ImagesBean image) {
        // Opens an emoji-face preview fragment keyed by the host fragment's hash code, passing the
        // image and false.
        EmojiFacePreviewFragment.show(fragment, fragment.hashCode(), image, false);
    }
}
