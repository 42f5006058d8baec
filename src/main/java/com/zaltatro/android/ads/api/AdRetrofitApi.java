package com.zaltatro.android.ads.api;

import c.c.f_2;
import c.c.o;
import c.c.u;

import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ads.api.comment.CommentAdList;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.android.cpm.model.MobileWindowResult;

import okhttp3.RequestBody;

import java.util.Map;

/**
 * No method carries a path; each call reaches the base address that AdService set when it built
 * the service.
 */
public interface AdRetrofitApi {
    /**
     * 请求评论区广告
     */
    @o
    c.b_2<CommonAdResponse<CommentAdList>> requestCommentAds(@u Map<String, Object> rawParams, @c.c.a_2 RequestBody body);

    /**
     * 请求听页banner广告
     */
    @o
    c.b_2<CommonAdResponse<AdTimelineList>> requestTingBanners(@u Map<String, Object> rawParams, @c.c.a_2 RequestBody requestBody);


    /**
     * Shared by click and expose reports; AdService.reportStatistics picks the address.
     */
    @o
    c.b_2<CommonAdResponse<String>> requestStatistics(@u Map<String, Object> rawParams, @c.c.a_2 RequestBody requestBody);

    /**
     * 获取播放页广告
     */
    @f_2
    c.b_2<CommonAdResponse<CommentADForPlayPage>> requestCommentAdForPlayPageGet(@u Map<String, String> rawParams);


    /**
     * rawParams must come from buildParams over the same JSON that the body holds, since the
     * signature is computed from it.
     */
    @o
    c.b_2<CommonAdResponse<PlayerBannerResult>> requestPlayerBannerPost(@u Map<String, Object> rawParams, @c.c.a_2 RequestBody requestBody);

    /**
     * 请求弹窗广告
     */
    @o
    c.b_2<CommonAdResponse<MobileWindowResult>> requestMobileWindowPost(@u Map<String, Object> rawParams, @c.c.a_2 RequestBody requestBody);

}
