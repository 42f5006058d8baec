package com.zaltatro.android.app.remixflutter.event;

/** Asks the main screen to open the share dialog for a song or page. */
public class ShareDialogEvent {

    public String title;
    public String content;
    public String imageUrl;
    public String url;
    public String songName;
    public String singerName;
    public String hash;
    public long mixId;
    public long albumId;
    public String source;
    public String extra;
}
