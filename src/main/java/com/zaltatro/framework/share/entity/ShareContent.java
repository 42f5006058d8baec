package com.zaltatro.framework.share.entity;

import com.zaltatro.common.share.ShareImageProvider;

/**
 * 分享的基础类
 */
public class ShareContent implements ShareImageProvider {
    /**
     * 分享内容文本信息
     */
    public String contentText;
    /**
     * 分享Title
     */
    public String contentTitle;
    /**
     * 分享的链接
     */
    public String contentUrl;
    /**
     * 分享的封面
     */
    public String contentImage;
    /**
     * 分享内容的大小
     */
    public long contentSize;
    /**
     * 分享内容是否有效
     */
    public boolean contentValid;
    /**
     * 分享的歌曲
     */
    public ShareSong shareSong;
    /** A shared lyric: whether the lyric itself is shared, the song's hash, album audio id, length (ms) and file name. */
    public boolean shareLrc;
    public String hashValue;
    public String albumAudioId;
    public long duration;
    public String fileName;
    /** The page the share comes from and the kind of share, as the share statistics count them. */
    public String source;
    public String shareType;
    /** The lyric lines shared, one a line. */
    public String lyricText;
    /**
     * Both overrides stay null unless assigned, and the ShareImageProvider getters return them
     * unchanged.
     */
    public String titleOverride = null;
    public String urlOverride = null;

    @Override
    public String getTitleOverride(){
        return titleOverride;
    }

    @Override
    public String getUrlOverride(){
        return urlOverride;
    }
}
