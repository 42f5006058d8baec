package com.zaltatro.android.mymusic.playing;

public class PlayingItemInfo {
    /**
     * 1 means downloading; then extra holds the DownloadTask.
     */
    public int type;

    /***
     * LocalMusic、MusicCloudFile、KGMusic、KGFileForUI 或 KGSong
     * 下载中时 extra 存 DownloadTask
     */
    public Object item;
    public Object extra;
}
