package com.zaltatro.android.share.user;

import java.util.ArrayList;

/** The share panel's configuration from the server: its extra items and display flags. */
public class ShareConfig {
    /** 1: the share code (countersign) form is on, which the lyric share reads. */
    public int type;
    public int defaultShareMusic;
    public int hidePlayButton;
    public ArrayList<ShareItem> items;
}
