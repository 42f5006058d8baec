package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

/** A post of text and pictures, with the song it may carry. */
public class PicTextBean extends BaseFlowBean {

    /** The pictures: their addresses, and their files on this device for a post made here. */
    public List<ChatImageItem> pictures = new ArrayList<>();
    public KGMusic music;
}
