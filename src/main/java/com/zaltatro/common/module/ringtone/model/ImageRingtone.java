package com.zaltatro.common.module.ringtone.model;

/** A ringtone that the service lists with pictures (cover, banner, head). */
public class ImageRingtone extends Ringtone {
    private RingtoneImageInfo ringImg;

    public RingtoneImageInfo getRingImg() {
        return ringImg;
    }

    public void setRingImg(RingtoneImageInfo ringImg) {
        this.ringImg = ringImg;
    }

    /** The cover: the head picture, when the ringtone has pictures. */
    public String getCoverUrl() {
        return ringImg == null ? null : ringImg.getHeadUrl();
    }
}
