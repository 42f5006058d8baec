package com.zaltatro.android.userCenter.newest.entity;

/**
 * A background picture offered for the user's page: its picture (possibly animated) and the still
 * picture shown while it loads, its name, and whether it is for VIPs. The entry of type 1 is the
 * tile that lets the user pick a picture of their own.
 */
public class RecommendSong {

    public static final int TYPE_ENTRY = 1;

    private int type;
    private int id;
    private String name;
    private String pic;
    private String staticPic;
    private boolean vipEx;

    /** The tile for picking a picture of one's own. */
    public static RecommendSong createEntry() {
        RecommendSong entry = new RecommendSong();
        entry.type = TYPE_ENTRY;
        return entry;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDefaultImageUrl() {
        return staticPic;
    }

    public void setStaticPic(String staticPic) {
        this.staticPic = staticPic;
    }

    public void setVipEx(boolean vipEx) {
        this.vipEx = vipEx;
    }

    /** An animated picture shows a play icon over its still picture. */
    public boolean hasPlayIcon() {
        return pic != null && pic.toLowerCase(java.util.Locale.US).endsWith(".gif");
    }
}
