package com.zaltatro.android.netmusic.discovery.flow.protocol;

import android.content.Context;

import com.zaltatro.android.ads.api.AdBaseService;
import com.zaltatro.android.ads.api.AdRetrofitApi;
import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.discovery.flow.banner.TopBannerPresenter;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import c.s;
import c.t;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Asks the ad service for the banners of one banner slot of the listen page (its position),
 * through the same timeline request and answer as the top banner. Blocking: run it off the main
 * thread.
 */
public class BannerFetcher {
    /** The statistics of the last answer or failure, for the APM report; null before a fetch. */
    public ApmRecord record;

    /** The slot's banners; empty when the request fails or the service has none. */
    public ArrayList<BannerModel> fetchBanners(int position) {
        ArrayList<BannerModel> banners = new ArrayList<BannerModel>();
        try {
            String[] baseUrl = NetworkUtils.getKeyValuesOrDefault(AppConstants.AD_LISTEN_BANNER_URL,
                    "http://ads.service.example/v3/listen_banner");
            AdRetrofitApi service = new t.a_2()
                    .b("TingFlowBannerAd")
                    .a(baseUrl)
                    .a(TopBannerPresenter.BannerConverterFactory.create())
                    .a(c.a.a.i.a())
                    .a()
                    .b()
                    .a(AdRetrofitApi.class);
            Context ctx = KGCommonApplication.getContext();
            JSONObject params = new JSONObject();
            params.put("plat", 0);
            params.put("version", UserAccountUtils.getAppVersion(ctx));
            params.put("userid", UserPrefs.getValidUserId());
            params.put("position", position);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), params.toString());
            s<CommonAdResponse<AdTimelineList>> response = service.requestTingBanners(
                    AdBaseService.buildParams(ctx, params), body).a();
            record = NetworkUtils.buildResponseStat(response);
            CommonAdResponse<AdTimelineList> rs = response.d();
            if (rs != null && rs.isSuccess() && rs.getData() != null) {
                banners.addAll(rs.getData().getItems());
            }
        } catch (IOException e) {
            DebugLog.e(e);
            record = NetworkUtils.buildErrorStat(e);
        } catch (JSONException e) {
            DebugLog.e(e);
            record = NetworkUtils.buildErrorStat(e);
        }
        return banners;
    }
}
