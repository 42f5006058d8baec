package com.zaltatro.ktv.delegate;

/**
 * What a relay-singing (segue) opus carries beside its base info, as a share or a message hands it
 * over: the song's cover, hash and singer, the segment the lead sang, and the lead's own recording
 * (its hash and address). The segue page reads the cover as the album address and the lead's
 * recording as the vocal opus.
 */
public class SOpusCommonStatus {
    private String songCover;
    private String segment;
    private String leadOriginalSoundHash;
    private String leadOriginalSoundUrl;
    private String songHash;
    private String singerName;

    public void setSongCover(String songCover) {
        this.songCover = songCover;
    }

    public String getAlbumUrl() {
        return songCover;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getLeadFollowSegmentInfo() {
        return segment;
    }

    public void setLeadOriginalSoundHash(String hash) {
        this.leadOriginalSoundHash = hash;
    }

    public String getVocalOpusHash() {
        return leadOriginalSoundHash;
    }

    public void setLeadOriginalSoundUrl(String url) {
        this.leadOriginalSoundUrl = url;
    }

    public String getVocalOpusUrl() {
        return leadOriginalSoundUrl;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSingerName() {
        return singerName;
    }
}
