package com.zaltatro.android.aiRead.entity;

/**
 * What a new AI-read work is submitted with: its text and title, its cover (a local path until uploaded, then the
 * stored file), its audio, its background song and radio, and the voice it is read with.
 */
public class OpusParams {
    public String title;
    public String content;
    public String labelName;
    public String coverPath;
    public String coverUrl;
    public String imgFileName;
    public int imgWidth;
    public int imgHeight;
    public String mediaPath;
    public byte[] mediaBytes;
    public String audioUrl;
    public String audioFileName;
    public String mixSongId;
    public String radioId;
    public int type;
    private AITransParams transParams;

    public AITransParams getTransParams() {
        return toTransParams();
    }

    /** The voice settings of the reading, made with the defaults when none were given. */
    public AITransParams toTransParams() {
        if (transParams == null) {
            transParams = new AITransParams();
        }
        return transParams;
    }
}
