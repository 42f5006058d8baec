/*
 * Loads a musician's pictures into image views through Glide, reusing the inherited picture layout
 * and changing only how each picture URL is sized.
 */
package com.zaltatro.android.netmusic.bills.singer.musician.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.userCenter.newest.view.UserCenterPictureLayout;

/**
 * @Desc 达人的图片布局
 */
public class MusicianPictureLayout extends UserCenterPictureLayout {

    public MusicianPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicianPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadPicture(RequestManager manager, ImageView iv_pic, ChatImageItem pictureInfo) {
        // several pictures use the square thumbnail, a single one the "_1" variant
        String picSuffix = "_300x300_1.jpg";
        // A null singerNameView list is treated like a single entry and keeps the _1 suffix.
        if (singerNameView != null && singerNameView.size() > 1) {
            picSuffix = "_300x300.jpg";
        }
        String picUrl = pictureInfo.url;
        // If canAppendSizeSuffix refuses, the URL loads unchanged; otherwise a URL a with a
        // three-entry list becomes a_300x300.jpg.
        if (canAppendSizeSuffix(picUrl)) {
            picUrl = picUrl + picSuffix;
        }
        manager.load(picUrl).asBitmap().placeholder(downloadLayout).animate(com.zaltatro.common.R.anim.fade_in).into(iv_pic);
    }
}
