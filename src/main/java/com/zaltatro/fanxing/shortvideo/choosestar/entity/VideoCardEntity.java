package com.zaltatro.fanxing.shortvideo.choosestar.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.entity.OpusInfo;

/** A video card of the choose-star list: the short video (opus) it shows. */
public class VideoCardEntity extends OpusInfo {

    /** The card's video; null for a card without a video id or a cover picture. */
    public OpusInfo coverToOpusInfo() {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(img)) {
            return null;
        }
        return this;
    }
}
