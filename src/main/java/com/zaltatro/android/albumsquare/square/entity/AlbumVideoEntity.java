package com.zaltatro.android.albumsquare.square.entity;

import java.io.Serializable;

/**
 * One music photo/video post of the album square as the server lists it. The public fields carry
 * the server's JSON names; the getters and setters read and write the same fields.
 */
public class AlbumVideoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String article_id;
    public String video_id;
    public String video_url;
    public String video_bss_bucket;
    public long userid;
    public String nickname;
    public String header;
    public String cover;
    public String title;
    public String desc;
    public String city;
    public String coordinate;
    public String song_name;
    public String singer_name;
    public String song_hash;
    public int song_id;
    public int is_like;
    public int is_follow;
    public int like_num;
    public int comment_num;
    public int share_num;
    public int m_type;
    public int vip_type;

    public String getArticleId() {
        return article_id;
    }

    public void setArticleId(String articleId) {
        this.article_id = articleId;
    }

    public long getUserId() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeader() {
        return header;
    }

    /** The poster's avatar url. */
    public void setHeader(String header) {
        this.header = header;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCity() {
        return city;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public String getSongName() {
        return song_name;
    }

    public void setSongName(String songName) {
        this.song_name = songName;
    }

    public String getSingerName() {
        return singer_name;
    }

    public String getSongHash() {
        return song_hash;
    }

    public void setSongHash(String songHash) {
        this.song_hash = songHash;
    }

    public int getSongId() {
        return song_id;
    }

    public void setSongId(int songId) {
        this.song_id = songId;
    }

    public int getIsLike() {
        return is_like;
    }

    public void setIsLike(int isLike) {
        this.is_like = isLike;
    }

    public int getIsFollow() {
        return is_follow;
    }

    public int getLikeNum() {
        return like_num;
    }

    public void setLikeNum(int likeNum) {
        this.like_num = likeNum;
    }

    public int getCommentNum() {
        return comment_num;
    }

    public void setCommentNum(int commentNum) {
        this.comment_num = commentNum;
    }
}
