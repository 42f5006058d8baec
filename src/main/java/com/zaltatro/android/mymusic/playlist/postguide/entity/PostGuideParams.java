/*
 * Request input; buildRequestJson reads userId, token and tags, and writes an empty module value.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity;

import java.util.List;

/**
 * 教程接口请求参数
 */

public class PostGuideParams {

    public long userId;
    public String token;
    public String module;
    public List<String> tags;
}
