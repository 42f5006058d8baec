/*
 * Feed card of radio tracks, and its static sequence counter is shared by every RadioModel
 * instance.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.netmusic.radio.entity.RadioTrack;

import java.util.List;

/**
 * 电台
 */
public class RadioModel extends TabModel {
    public List<RadioTrack> radioList;
    public static int sequence;

    @Override
    public String getTitle() {
        return "有声电台";
    }
}
