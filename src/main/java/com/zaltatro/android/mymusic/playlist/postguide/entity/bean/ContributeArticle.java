package com.zaltatro.android.mymusic.playlist.postguide.entity.bean;

/**
 * 投稿文章
 */

public class ContributeArticle {
    public String title;
    public String cover;//封面图
    /**
     * Required: articles with an empty url are dropped while parsing.
     */
    public String url;//网页地址
    public long readCount;//阅读量
    public String publishTime;//发布时间
    public int sortOrder;//排序
    public long heat;//热度
}
