package com.zaltatro.android.netmusic.webreader;

import c.c.o;
import c.c.u;
import c.s;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * Base URLs come from configuration in WebReaderModel. Both calls take a query map plus a body.
 */
public interface WebReaderApi {

    /**
     * 网页内容提取
     */
    @o
    rx.e_2<s<ArticleResult>> cleanArticle(@u Map<String, String> queryMap, @c.c.a_2 RequestBody body);

    /**
     * 文本转语音
     */
    @o
    c.b_2<ResponseBody> synthesizeVoice(@u Map<String, String> queryMap, @c.c.a_2 RequestBody body);

}
