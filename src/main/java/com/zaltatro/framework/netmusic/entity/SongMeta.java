package com.zaltatro.framework.netmusic.entity;

/**
 * A promoted row of the all-results search list (row type 15): the picture it shows (title), its
 * markup text with the colour written in it (content, level), the two texts of its tag line
 * (singer, cover) and the remark it is reported under.
 */
public class SongMeta implements ItemType {
    private String title;
    private String content;
    private int level;
    private String singer;
    private String cover;
    private String remark;

    @Override
    public int getItemType() {
        return 15;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
