package com.zaltatro.common.module.ringtone.model;

/**
 * A ringtone of the ringtone lists, as the ringtone service lists it: besides the id, name, local
 * path and address that the preview player needs, its singer, length, play count, the colour-ring
 * type it can be ordered as (0 once its colour-ring validity has run out), price, the hot/new mark
 * and where it came from. The play state is that of the preview (0 idle, 1 buffering, 2 playing,
 * 6 paused), kept on the item for its row.
 */
public class Ringtone extends SimpleRingtone {
    private String singerName;
    private long sourceType;
    private String description;
    private int hotOrNew;
    private int duration;
    private int is_kg_recommend;
    private int bitrate;
    private int playTimes;
    private int type;
    private String price;
    private String crbtValidity;
    private String ext;
    private String biSource;
    private int playState;

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public long getSourceType() {
        return sourceType;
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHotOrNew() {
        return hotOrNew;
    }

    public void setHotOrNew(int hotOrNew) {
        this.hotOrNew = hotOrNew;
    }

    /** The length in seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** 1 when the service recommends the ringtone to this listener. */
    public int getIs_kg_recommend() {
        return is_kg_recommend;
    }

    public void setIs_kg_recommend(int is_kg_recommend) {
        this.is_kg_recommend = is_kg_recommend;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    /** The colour-ring type (1 to 3 can be ordered as a colour ring; 0 none). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCrbtValidity() {
        return crbtValidity;
    }

    public void setCrbtValidity(String crbtValidity) {
        this.crbtValidity = crbtValidity;
    }

    /** The file extension of the ringtone's audio. */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getBiSource() {
        return biSource;
    }

    public void setBiSource(String biSource) {
        this.biSource = biSource;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
