package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

/** A post of text and pictures, with the song it may carry. */
public class PicTextBean extends BaseFlowBean {

    public List<String> pictures = new ArrayList<>();
    public KGMusic music;
}
