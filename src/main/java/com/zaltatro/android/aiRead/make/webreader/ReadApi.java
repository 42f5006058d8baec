package com.zaltatro.android.aiRead.make.webreader;

import c.b_2;
import c.s;
import c.c.Body;
import c.c.POST;
import c.c.u;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

/**
 * Two POST calls, each taking a string map and a request body.
 */
public interface ReadApi {
    @POST
    b_2<ResponseBody> fetchVoice(@u Map<String, String> map, @Body RequestBody requestBody);

    @POST
    rx.e_2<s<AIArticleResult>> fetchArticle(@u Map<String, String> map, @Body RequestBody requestBody);
}
