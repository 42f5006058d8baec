/*
 * Fetches the top banner ad list by posting a JSON body of device and user parameters to an ad
 * service, reports the result under APM key "41077", and caches the list per user. requestBanners
 * runs the call synchronously on an IO thread, then on the main thread either shows and caches the
 * items, clears the cache when the server succeeds with no items, or falls back to loadBanners.
 * The banners field and the cache entry named by cacheKey form the local state; loadBanners serves
 * the field first and the cache second. BannerConverterFactory and BannerResponseConverter turn
 * the raw response body into a CommonAdResponse. Every call on the view is guarded, so the view
 * may be null.
 */
package com.zaltatro.android.netmusic.discovery.flow.banner;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.ads.api.AdBaseService;
import com.zaltatro.android.ads.api.AdRetrofitApi;
import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.config.FlowConfig;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.netmusic.discovery.flow.model.TopBannerItem;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.RequestParams;
import com.zaltatro.common.utils.CollectionUtils;

import c.s;
import c.t;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopBannerPresenter implements BannerContract.Presenter {
    protected BannerContract.View view;
    /**
     * Holds the last saved list; requestBanners clears it on failure so that loadBanners goes to
     * the cache.
     */
    protected ArrayList<BannerModel> banners = new ArrayList<BannerModel>();
    /**
     * Holds only the network request, so that requestBanners and cancel can unsubscribe it.
     */
    protected Subscription subscription;

    public TopBannerPresenter(BannerContract.View view2) {
        this.view = view2;
    }


    @Override
    public void onBannersLoaded(Object banners) {
        saveToCache((ArrayList<BannerModel>) banners);
    }

    @Override
    public void onListUpdated(long seq, ArrayList<BannerModel> banners) {

    }

    @Override
    public void onNoData() {

    }

    @Override
    public void loadBanners() {
        if (CollectionUtils.isEmpty(banners)) {
            // Unlike the cache hit below, this path shows nothing until the asynchronous read
            // finishes; read errors are ignored.
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(s -> loadFromCache())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(banners -> {
                        if (!CollectionUtils.isEmpty(banners)) {
                            if (view != null) {
                                view.setData(banners);
                            }
                        } else {
                            if (view != null) {
                                view.showNoData();
                            }
                        }
                    }, throwable -> {
                    });
        } else {
            if (view != null) {
                view.setData(banners);
            }
        }
    }

    @Override
    public void requestBanners() {
        // Drops any request still in flight so that an older response cannot overwrite a newer
        // one.
        RxUtils.unsubscribe(this.subscription);
        this.subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s1 -> {
                    ApmRecord record = null;
                    // Opens the "41077" APM record; reportApm puts the fields and finishes it.
                    ApmReporter.getInstance().start("41077");
                    CommonAdResponse<AdTimelineList> rs = null;
                    try {
                        // Uses the configured URL values for the key, or the listed default when
                        // none are set.
                        String[] baseUrl = NetworkUtils.getKeyValuesOrDefault(AppConstants.TOP_BANNER_URL_KEY, "http://ads.service.example/v3/title_banner");
                        // Ad service for the title banner request
                        AdRetrofitApi service = new t.a_2()
                                .b("TingTopBannerAd")
                                .a(baseUrl)
                                .a(BannerConverterFactory.create())
                                .a(c.a.a.i.a())
                                .a()
                                .b()
                                .a(AdRetrofitApi.class);
                        Context ctx = KGCommonApplication.getContext();
                        // The same parameters are sent twice: as the JSON request body and through
                        // AdBaseService.buildParams as the call's other argument.
                        JSONObject params = buildRequestParams(ctx);
                        RequestBody body = RequestBody.create(MediaType
                                .parse("application/json;charset=utf-8"), params.toString());
                        s<CommonAdResponse<AdTimelineList>> response = service.requestTingBanners(AdBaseService
                                .buildParams(ctx, params), body).a();
                        rs = response.d();
                        record = NetworkUtils.buildResponseStat(response);
                    } catch (IOException ex) {
                        DebugLog.e(ex);
                        record = NetworkUtils.buildErrorStat(ex);
                    }
                    reportApm(rs != null && rs.isSuccess(), record);
                    return rs;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    ArrayList<BannerModel> banners = null;
                    if (list != null && list.isSuccess() && list.getData() != null && !list.getData().getItems().isEmpty()) {
                        List ls = list.getData().getItems();
                        // The items are used only when the list is an ArrayList; any other List
                        // type leaves banners null and takes the no-data branches.
                        if (ls instanceof ArrayList) banners = (ArrayList<BannerModel>) ls;
                    }
                    if (!CollectionUtils.isEmpty(banners)) {
                        if (view != null) {
                            view.updateData(banners);
                        }
                        saveToCache(banners);
                    } else {
                        // The server answered successfully but with no usable items: the cache is
                        // emptied as well, so stale banners do not come back later.
                        if (list != null && list.isSuccess()) {
                            saveToCache(null);
                            if (view != null) {
                                view.showNoData();
                            }
                        } else {
                            // On failure the memory copy is cleared so that loadBanners reads the
                            // last cached list instead.
                            this.banners.clear();
                            loadBanners();
                        }
                    }
                    // Runs after every branch of a delivered result, but not when the pipeline
                    // errors.
                    DiscoveryHelper.getInstance().refresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    // A thrown error is handled like a failed response: memory is cleared and the
                    // cache is shown.
                    banners.clear();
                    loadBanners();
                });
    }

    /**
     * Subclasses can override this to keep their own cache entry separate.
     */
    protected String cacheKey() {
        return "cacheTingTopBanner";
    }

    public ArrayList<BannerModel> loadFromCache() {
        String cache = FlowCache.loadCacheForUser(cacheKey(), 0L);
        if (TextUtils.isEmpty(cache)) return null;

        try {
            ArrayList<BannerModel> cacheBanners = new ArrayList<BannerModel>(5);
            JSONArray jo = new JSONArray(cache);
            for (int i = 0; i < jo.length(); i++) {
                // Items that parseItem cannot turn into a TopBannerItem are skipped; a non-object
                // element throws instead, and the whole cache is dropped.
                TopBannerItem item = AdTimelineList.parseItem(jo.getJSONObject(i));
                if (item != null) {
                    cacheBanners.add(item);
                }
            }
            return cacheBanners;
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return null;
    }

    public void saveToCache(ArrayList<BannerModel> banners) {
        // A null list clears the existing list object in place rather than replacing it, so the
        // field never becomes null.
        if (banners == null) {
            this.banners.clear();
        } else {
            this.banners = banners;
        }
        Observable.just(banners)
                .subscribeOn(Schedulers.io())
                .map(banners1 -> {
                    // Null or empty input is written as an empty string, which makes loadFromCache
                    // return null afterwards.
                    if (banners1 != null && !banners1.isEmpty()) {
                        JSONArray value = new JSONArray();
                        for (BannerModel b : banners1) {
                            try {
                                // Each banner's getTitle string is parsed as a JSON object, the
                                // same form that loadFromCache parses back; entries that fail to
                                // parse are logged and dropped.
                                value.put(new JSONObject(b.getTitle()));
                            } catch (JSONException e) {
                                DebugLog.e(e);
                            }
                        }
                        return value.toString();
                    }
                    return "";
                })
                .filter(bannerStr -> bannerStr != null)
                .subscribe(json -> {
                    // The write mode comes from FlowConfig.getCacheMode(true), narrowed to int.
                    FlowCache.saveCacheForUserWithMode(cacheKey(), json, 0L,
                            (int) FlowConfig.getCacheMode(true));
                }, throwable -> {
                });
    }

    @Override
    public void cancel() {
        RxUtils.unsubscribe(this.subscription);
    }


    public void reportApm(boolean success, ApmRecord record) {
        // APM 监控
        ApmReporter.getInstance().put("41077", "state", success ? "1" : "0");
        ApmReporter.getInstance().put("41077", "state_1", "0");
        if (!success) {
            // When there is no record, for example a failed request that produced none, te, fs and
            // position fall back to fixed strings.
            String te = record != null ? record.getTe() : "E4";
            ApmReporter.getInstance().put("41077", "te", te);
            String fs = record != null ? record.getFs() : "10086";
            ApmReporter.getInstance().put("41077", "fs", fs);
            String position = record != null ? String.valueOf(record.getPosition()) : "1";
            ApmReporter.getInstance().put("41077", "position", position);
        }
        // Closes the record opened by start("41077") in requestBanners, so the two calls must stay
        // paired.
        ApmReporter.getInstance().finish("41077");
    }

    protected JSONObject buildRequestParams(Context context) {
        // If any put throws JSONException, the fields already added are kept and the partly filled
        // object is still returned.
        JSONObject params = new JSONObject();
        try {
            params.put("plat", 0);
            params.put("version", UserAccountUtils.getAppVersion(context));
            params.put("networktype", DisplayUtils.getNetworkType(context));
            params.put("channel", DisplayUtils.getChannel(context));
            params.put("operator", DisplayUtils.getOperator());
            params.put("userid", UserPrefs.getValidUserId());
            String phoneBrand = DisplayUtils.getPhoneBrand();
            // Brand and model are passed through EncodeUtils before being added; the other values
            // go in unchanged.
            params.put("phonebrand", EncodeUtils.encode(phoneBrand));
            String phoneModel = DisplayUtils.getPhoneModel();
            params.put("sysmodel", EncodeUtils.encode(phoneModel));
            params.put("tags", UserLabelManager.getInstance().getUserLabelJson());
            params.put("vip_type", UserPrefs.getVipType());
            params.put("m_type", UserPrefs.getMusicVipType());
            // Further device fields are added to the same object after the fields above.
            RequestParams.putDeviceInfo(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static class BannerConverterFactory extends c.f_2.a_2 {
        public static BannerConverterFactory create() {
            return new BannerConverterFactory();
        }

        /**
         * Ignores the requested type and annotations and returns a new BannerResponseConverter on
         * every call.
         */
        @Override
        public c.f_2<ResponseBody, CommonAdResponse<AdTimelineList>> a(
                Type type, Annotation[] annotations,
                t retrofit) {
            return new BannerResponseConverter();
        }
    }

    public static class BannerResponseConverter implements c.f_2<ResponseBody, CommonAdResponse<AdTimelineList>> {
        @Override
        public CommonAdResponse<AdTimelineList> a(ResponseBody o) throws IOException {
            // Starts from a default response so that a JSON error still returns an object; its
            // status then stays at the default.
            CommonAdResponse<AdTimelineList> rs = new CommonAdResponse<AdTimelineList>();
            try {
                JSONObject res = new JSONObject(o.string());
                // optInt gives 0 when "status" is absent; the data block is parsed only when that
                // status counts as success.
                rs.setStatus(res.optInt("status"));
                if (rs.isSuccess()) {
                    JSONObject data = res.optJSONObject("data");
                    if (data != null) {
                        // A missing or non-object "data" leaves the data unset, and requestBanners
                        // then treats the response as having no items.
                        rs.setData(AdTimelineList.parseList(data, true));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rs;
        }
    }
}
