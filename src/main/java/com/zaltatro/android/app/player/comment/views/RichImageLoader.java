package com.zaltatro.android.app.player.comment.views;

import android.net.Uri;
import android.widget.ImageView;

import com.zaltatro.android.app.player.comment.emoji.EmojiFaceEntity;
import com.zaltatro.android.common.gifcomment.search.GifCommentSelectImgEntity;

/** Shows what a comment being written carries: a picture from the device, a gif, an emoji face. */
public interface RichImageLoader {
    void loadUri(ImageView img, Uri uri);

    void loadGif(ImageView img, GifCommentSelectImgEntity gif);

    void loadEmoji(ImageView img, EmojiFaceEntity entity);
}
