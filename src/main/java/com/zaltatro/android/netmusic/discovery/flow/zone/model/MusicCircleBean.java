package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;

import java.util.ArrayList;
import java.util.List;

/** A music circle post in a feed: the dynamic it shows, its song and its pictures. */
public class MusicCircleBean extends BaseFlowBean {

    public long id;
    /** The dynamic that the post is. */
    public DynamicEntity entity;
    /** The dynamic that the post shares, when it shares one. */
    public DynamicEntity dynamic;
    public DynamicEntity dynamicEntity;
    public KGMusic music;
    /** The pictures: their addresses, and their files on this device for a post made here. */
    public List<ChatImageItem> pictures = new ArrayList<>();
    public int specialId;
    public long albumId;
    public String specialName;
    public String shareTitle;
    /** The global id of the shared list, when the post shares a list. */
    public String globalCollectionId;
    /** The name of the shared album, when the post shares an album. */
    public String albumName;
    /** The poster's marks that the row shows: VIP type, music pack type, gender and star VIP type. */
    public int vipType;
    public int musicPackType;
    public int gender;
    public int starVipType;

    /** The list's special tag (special_tag); its badge bit marks a VIP list. */
    public int special_tag;

    public int getSpecial_tag() {
        return special_tag;
    }

    /** The id of the dynamic that the post is (entityId), as the reports send it. */
    public String getDynamicId() {
        return String.valueOf(entityId);
    }
}
