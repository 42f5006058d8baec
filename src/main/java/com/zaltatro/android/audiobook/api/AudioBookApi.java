/*
 * Builds the audiobook, radio, VIP and free-zone network requests and the payment calls, and
 * exposes a few cache-only readers. Each network method builds a fresh service interface through
 * the same builder chain, takes its address from configuration with a literal fallback, collects
 * query parameters, signs them and returns an rx Observable, or a call object, without
 * subscribing. Parameters come from baseParams/userParams, from hand-built maps or from ApiParams
 * chains, and all of them read UserPrefs, ConfigManager and preference singletons when the method
 * runs. The getCached* methods instead read a local cache when subscribed and emit a value only if
 * the cache passes its freshness or data check. No fields are kept between calls.
 */
package com.zaltatro.android.audiobook.api;

import android.content.Context;
import android.text.TextUtils;

import c.s;
import c.t;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.minelist.ProgramAnchorEntity;
import com.zaltatro.android.audiobook.helper.AudioBookAdIds;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterSelection;
import com.zaltatro.android.audiobook.entity.AduioGuessLikeDataBean;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.entity.AudioBookAdEntity;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.entity.AudioListenInfo;
import com.zaltatro.android.audiobook.entity.AudioListenUpdateEntity;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.AudiobookCategoryModel;
import com.zaltatro.android.audiobook.entity.AudiobookRecPartionsModel;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.audiobook.entity.ProgramRankResponse;
import com.zaltatro.android.audiobook.entity.ProgramSingerInfoModel;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.entity.RadioTabMainEntity;
import com.zaltatro.android.audiobook.mainv2.adapter.IntTypeAdapter;
import com.zaltatro.android.audiobook.mainv2.adapter.LongTypeAdapter;
import com.zaltatro.android.audiobook.rec.entity.SimilarProgramBean;
import com.zaltatro.android.audiobook.recommend.RecommendStorage;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.audiobook.AudioBookIsKubiAutoPayEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookOrderEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookOrderNumEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSetAutoPayEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookWholePriceEntity;
import com.zaltatro.framework.service.order.OrderNumApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so a call depends only on its arguments and on what the
 * user, config and preference singletons return at that moment.
 */
public class AudioBookApi {

    /**
     * 推荐分区 - 仅从缓存读取
     *
     * @return Observable emitting cached data if fresh, or completing empty otherwise
     */
    public static rx.Observable<s<AudiobookRecPartionsModel>> getCachedPartitions() {
        // The cache is read inside the OnSubscribe body, so the read happens on the subscribing
        // thread each time someone subscribes, not when this method is called.
        return rx.Observable.create(new rx.Observable.OnSubscribe<s<AudiobookRecPartionsModel>>() {
            @Override
            public void call(rx.Subscriber<? super s<AudiobookRecPartionsModel>> subscriber) {
                BookRecCache cache = new BookRecCache();
                AudiobookRecPartionsModel cached = cache.getBookRec();
                // Freshness is decided by BookRecCache.isPartitionsTagsFresh on the entity it just
                // returned; a stale or missing entry produces no onNext at all.
                if (cache.isPartitionsTagsFresh(cached)) {
                    // Marks the entity as coming from cache before it is emitted, so downstream
                    // code can tell it apart from a network result of the same type.
                    cached.setCache(true);
                    subscriber.onNext(s.a(cached));
                }
                // Completion is sent whether or not a value was emitted, so a stale cache gives an
                // Observable that completes empty rather than one that never ends.
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 推荐分区 - 仅走网络
     *
     * @return Observable emitting network data
     */
    public static rx.Observable<s<AudiobookRecPartionsModel>> fetchPartitions() {
        // The base address is the configured value for AUDIOBOOK_PARTITIONS_URL, falling back to
        // the literal when no value is configured; the same builder chain is repeated in every
        // network method below, differing only in converter and address.
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AUDIOBOOK_PARTITIONS_URL,
                        "http://openapi.musicapp.example/longaudio/v1/list_audiobook_partitions"))
                .a()
                .b()
                .a(AudioBookService.class);

        // userParams supplies the common parameters plus user id and token, and signWrapped signs
        // them with the albumAppConfig message; the headers on the next line come from the same
        // albumAppConfig, so changing one without the other would pair headers with a mismatched
        // signature.
        Map<String, String> params = userParams()
                .signWrapped(ApiHeaders.albumAppConfig.getMessage())
                .getParams();
        return service.getPartitionsRecPage(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), params);
    }

    /**
     * Produces the parameter map for getRadioRecommendList: six client fields in a fixed order
     * plus a signature computed over them with the configured app key.
     */
    private static HashMap buildSignedParams() {
        String key = ConfigManager.getInstance().getConfigValue(AppConstants.APP_KEY);
        String appid = ConfigManager.getInstance().getConfigValue(AppConstants.APP_ID);
        // clienttime is whole seconds since the epoch, e.g. 1700000123456 ms becomes "1700000123".
        String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
        String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        String dfid = PreferenceManager2.getInstance().getDfid();
        // An empty or null device id is sent as "-", so the dfid entry in the signed string is
        // never empty.
        if (TextUtils.isEmpty(dfid)) {
            dfid = "-";
        }
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String userid = String.valueOf(UserPrefs.getValidUserId());

        // A LinkedHashMap keeps insertion order, and the signature string below is built by
        // walking the keys, so reordering these puts changes the signature.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("appid", appid);
        linkedHashMap.put("clienttime", clienttime);
        linkedHashMap.put("clientver", clientver);
        linkedHashMap.put("dfid", dfid);
        linkedHashMap.put("mid", mid);
        linkedHashMap.put("userid", userid);

        String params = "";
        // Pairs are joined with no separator between them, e.g. appid 1 and clienttime 5 give
        // "appid=1clienttime=5", and so on through userid.
        for (String k : linkedHashMap.keySet()) {
            params = params + k + "=" + linkedHashMap.get(k);
        }
        // 签名: MD5(key + 参数串 + key)
        String dataStr = key + params + key;
        // With key K and the joined string P the hash input is K+P+K, e.g. "K" + "appid=1..." +
        // "K".
        String signature = Md5Utils.md5(dataStr);
        // The signature is added after hashing, so it is not part of its own input; the map
        // returned keeps the six fields in order followed by signature.
        linkedHashMap.put("signature", signature);
        return linkedHashMap;
    }

    /**
     * 获取专辑列表
     *
     * @param tagId       标签ID
     * @param page        页数
     * @param pageSize    每页条数
     * @param filtrateNum 筛选选中数据
     */
    public static rx.Observable<AudiobookCategoryModel> getAlbumList(int tagId, int page, int pageSize, FilterSelection filtrateNum) {
        // Album list for a category tag; the address is read from ALBUM_LIST_URL with a literal
        // fallback.
        AudioBookService categoryApi = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.ALBUM_LIST_URL, "http://openapi.musicapp.example/longaudio/v1/album/list"))
                .a()
                .b()
                .a(AudioBookService.class);

        // A null filter is replaced by an empty FilterSelection, so the getItem calls below can
        // run without a null check.
        if (filtrateNum == null) {
            filtrateNum = new FilterSelection();
        }


        // userid and token are put again only when a valid id or a non-empty account name exists,
        // on top of what userParams already added.
        ApiParams apiParams = userParams();
        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }


        int i;
        // Filter slot 1 holds a tag choice that overrides the tagId argument; e.g. tagId 12 with
        // slot 1 holding a selection sends that selection's id, otherwise 12 is sent.
        if (filtrateNum.getItem(1) != null) {
            i = FilterSelection.getIdOrZero(filtrateNum.getItem(1));
        } else {
            i = tagId;
        }

        // Slots are read by index: 0 is the sort order, 2 is the finished status and 3 is the free
        // flag, each turned into an int through getIdOrZero.
        int sort = FilterSelection.getIdOrZero(filtrateNum.getItem(0));
        int finish = FilterSelection.getIdOrZero(filtrateNum.getItem(2));
        int free = FilterSelection.getIdOrZero(filtrateNum.getItem(3));

        // tag_id, page and page_size are added as strings while sort, status and free go through
        // putParamObject; all of them end up in the same signed parameter map.
        apiParams.putParam("tag_id", String.valueOf(i))
                .putParamObject("sort", sort)
                .putParamObject("status", finish)
                .putParamObject("free", free)
                .putParam("page", String.valueOf(page))
                .putParam("page_size", String.valueOf(pageSize));

        // Signed with albumAppConfig and sent with the matching module headers, like
        // fetchPartitions.
        return categoryApi.getCategoryList(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), apiParams.signWrapped(ApiHeaders.albumAppConfig.getMessage()).getParams());
    }

    public static rx.Observable<AudioBookAIReadRadioModel> getRadioRecommendList() {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.RADIO_RECOMMEND_LIST_URL, "https://longebook.musicapp.example/v1/radio/recommend_list"))
                .a()
                .b()
                .a(AudioBookService.class);
        // Uses the hand-signed map from buildSignedParams and no extra headers, unlike the
        // ApiParams-based requests.
        return service.getAIReadRadio(buildSignedParams());
    }


    /**
     * 获取节目标签
     *
     * @return 节目标签
     */
    public static rx.Observable<ProgramTagsModel> getProgramTags() {
        // Converts each response wrapper into its payload: a null wrapper maps to null, otherwise
        // the value of d() is passed on.
        return fetchProgramTagsResponse().map(new rx.functions.Func1<s<ProgramTagsModel>, ProgramTagsModel>() {
            @Override
            public ProgramTagsModel call(s<ProgramTagsModel> response) {
                if (response != null) {
                    return response.d();
                }
                return null;
            }
        });
    }

    /**
     * 获取节目标签（带响应封装）
     *
     * @return 响应封装的 ProgramTagsModel
     */
    public static rx.Observable<s<ProgramTagsModel>> fetchProgramTagsResponse() {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.PROGRAM_TAGS_URL))
                .a()
                .b()
                .a(AudioBookService.class);
        // Only the appid is sent; the request carries no user fields and no signature.
        return service.getProgramTags(ApiParams.create()
                .putAppId("appid")
                .getParams());
    }

    /**
     * 获取主播相关信息
     *
     * @param singerId 主播ID
     * @return 返回主播信息的call
     */
    public static c.b_2<ProgramSingerInfoModel> getSingerInfoCall(long singerId) {
        // The address comes from getConfigUrl for PROGRAM_SINGER_INFO_URL, with no literal
        // fallback in this method.
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.PROGRAM_SINGER_INFO_URL))
                .a()
                .b()
                .a(AudioBookService.class);
        // Returns the call object rather than an Observable; getSingerInfo below is the caller
        // that resolves it.
        return service.getSingerInfo(ApiParams.create()
                .putAppId("appid")
                .putParam("singer_id", String.valueOf(singerId))
                .getParams());
    }

    /**
     * Never returns null: any missing response, missing payload or exception leads to the
     * placeholder model built at the end.
     */
    public static ProgramSingerInfoModel getSingerInfo(long singerId) {
        try {
            c.b_2<ProgramSingerInfoModel> infoCall = getSingerInfoCall(singerId);
            // a() is called on the current thread, so getSingerInfo blocks its caller until it
            // returns or throws.
            s<ProgramSingerInfoModel> response = infoCall.a();
            if (response != null && response.d() != null) {
                return response.d();
            }
        } catch (Exception e) {
            // Exceptions are only printed, and control falls through to the placeholder.
            e.printStackTrace();
        }
        // The placeholder carries an empty DataBean, so callers that read getData() get an object
        // rather than null.
        ProgramSingerInfoModel infoModel = new ProgramSingerInfoModel();
        infoModel.setData(new ProgramSingerInfoModel.DataBean());
        return infoModel;
    }

    public static rx.Observable<ProgramAlbumFeeModel> getAlbumFee(long albumId) {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.PROGRAM_ALBUM_FEE_URL))
                .a()
                .b()
                .a(AudioBookService.class);
        // Sends appid and album_id only; no user fields and no signature.
        return service.getAlbumFee(ApiParams.create()
                .putAppId("appid")
                .putParam("album_id", String.valueOf(albumId))
                .getParams());
    }

    /**
     * 乐库推荐 - 从网络拉取并取出数据
     *
     * @return Observable emitting entity
     */
    public static rx.Observable<AudioBookYuekuRecommendEntity> getYuekuRecommend() {
        // Same unwrapping as getProgramTags: null wrapper maps to null, otherwise the payload from
        // d() is emitted.
        return fetchYuekuRecommendResponse().map(new rx.functions.Func1<s<AudioBookYuekuRecommendEntity>, AudioBookYuekuRecommendEntity>() {
            @Override
            public AudioBookYuekuRecommendEntity call(s<AudioBookYuekuRecommendEntity> response) {
                if (response != null) {
                    return response.d();
                }
                return null;
            }
        });
    }

    /**
     * 乐库推荐 - 从缓存读取
     */
    public static rx.Observable<AudioBookYuekuRecommendEntity> getCachedYuekuRecommend() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<AudioBookYuekuRecommendEntity>() {
            @Override
            public void call(rx.Subscriber<? super AudioBookYuekuRecommendEntity> subscriber) {
                // RecommendStorage is read when the Observable is subscribed; a null result means
                // nothing is cached.
                RecommendStorage storage = new RecommendStorage();
                AudioBookYuekuRecommendEntity cached = storage.loadCached();
                if (cached != null) {
                    subscriber.onNext(cached);
                } else {
                    // With nothing cached the Observable completes empty.
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 乐库推荐 - 获取带响应封装的数据
     *
     * @return 响应封装的数据
     */
    public static rx.Observable<s<AudioBookYuekuRecommendEntity>> fetchYuekuRecommendResponse() {
        // Address from AUDIOBOOK_YUEKU_URL with a literal fallback.
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AUDIOBOOK_YUEKU_URL, "http://openapi.musicapp.example/longaudio/v2/list_audiobook_yueku"))
                .a()
                .b()
                .a(AudioBookService.class);

        // Signed with audioAppConfig, and the headers on the return line use the same
        // audioAppConfig.
        Map<String, String> config = userParams()
                .signWrapped(ApiHeaders.audioAppConfig.getMessage())
                .getParams();

        return service.getBookDiscoveryRec(ApiHeaders.getModuleHeaders(ApiHeaders.audioAppConfig), config);
    }

    /**
     * 检查主播是否有认证资格
     */
    public static rx.Observable<ProgramAnchorEntity> checkCertificateStatus() {
        // Address from CERTIFICATE_STATUS_CHECK_URL with a literal fallback.
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.CERTIFICATE_STATUS_CHECK_URL, "http://singerlocate.musicapp.example/certificate_status_check"))
                .a()
                .b()
                .a(AudioBookService.class);
        // Builds the parameter map by hand instead of through ApiParams, and no signature is added
        // to it.
        String appid = ConfigManager.getInstance().getConfigValue(AppConstants.APP_ID);
        String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
        String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        String user_id = String.valueOf(UserPrefs.getValidUserId());

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("appid", appid);
        linkedHashMap.put("clienttime", clienttime);
        linkedHashMap.put("clientver", clientver);
        linkedHashMap.put("token", UserPrefs.getLoginAccountName());
        // The user id is sent under the key user_id here, not userid as in the other requests.
        linkedHashMap.put("user_id", user_id);
        // The source field is sent as the string "2".
        linkedHashMap.put("source", String.valueOf(2));
        return service.getAnchorInfo(linkedHashMap);
    }

    /**
     * 获取专辑全集价格
     */
    public static rx.Observable<AudioBookWholePriceEntity> getAlbumWholePrice(long albumId) {
        AudioBookPayService audioBookPayService = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.AUDIOBOOK_WHOLE_PRICE_URL))
                .a()
                .b()
                .a(AudioBookPayService.class);

        // Parameters are built with ApiParams, but the vip level is then put straight into the map
        // that getParams returned.
        Map<String, String> map = ApiParams.create().putAppId("appid")
                .putUid("userid")
                .putToken("token")
                .putClientVer("clientver")
                .putParam("album_id", String.valueOf(albumId))
                .getParams();
        // vip is the result of UserPrefs.getVipType turned into a string.
        map.put("vip", String.valueOf(UserPrefs.getVipType()));
        return audioBookPayService.getWholePrice(map);
    }

    /**
     * 创建订单
     */
    public static rx.Observable<AudioBookOrderEntity> createOrder(String bizType, JSONObject bizPay, JSONObject bizContent, String sign, String token) {
        // The sign argument is a JSON text carrying both sign and clienttime; clienttime stays ""
        // when parsing fails.
        String clienttime = "";
        try {
            JSONObject old = new JSONObject(sign);
            // optString returns "" for a missing key, so a JSON without sign sends an empty sign.
            sign = old.optString("sign");
            clienttime = old.optString("clienttime");
        } catch (JSONException e) {
            e.printStackTrace();
            // When sign is not valid JSON, the request still goes out with an empty sign and empty
            // clienttime.
            sign = "";
        }

        AudioBookPayService audioBookPayService = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.AUDIOBOOK_CREATE_ORDER_URL))
                .a()
                .b()
                .a(AudioBookPayService.class);

        // The keys are added in alphabetical order from biz_content to userid, followed by sign;
        // bizPay and bizContent are sent as their JSON text.
        return audioBookPayService.createOrder(ApiParams.create().putAppId("appid")
                .putParam("biz_content", bizContent.toString())
                .putParam("biz_pay", bizPay.toString())
                .putParam("biz_type", bizType)
                .putParam("clienttime", clienttime)
                .putParam("clienttype", "Android")
                .putClientVer("clientver")
                .putMid("mid")
                .putParam("token", token)
                .putUid("userid")
                .putParam("sign", sign)
                .getParams());
    }

    /**
     * 获取指定段选专辑购买信息
     */
    public static rx.Observable<AudioBookSelectListPayInfoEntity> getSelectListPayInfo(int albumId, int page, int pagesize, int type) {
        // Address from AUDIOBOOK_SELECT_LIST_PAY_INFO_URL via getConfigUrl.
        AudioBookPayService audioBookPayService = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.AUDIOBOOK_SELECT_LIST_PAY_INFO_URL))
                .a()
                .b()
                .a(AudioBookPayService.class);
        // The client version goes under "version" here rather than "clientver", and the platform
        // name and vip level are added as strings.
        return audioBookPayService.getSelectListPayInfo(ApiParams.create()
                .putAppId("appid")
                .putToken("token")
                .putUid("userid")
                .putParam("type", String.valueOf(type))
                .putParam("album_id", String.valueOf(albumId))
                .putParam("page", String.valueOf(page))
                .putParam("pagesize", String.valueOf(pagesize))
                .putClientVer("version")
                .putParam("plat", DisplayUtils.getPlatformName(KGCommonApplication.getContext()))
                .putParam("vip", String.valueOf(UserPrefs.getVipType()))
                .getParams());
    }

    /**
     * 查询是否酷币自动购买的接口
     */
    public static rx.Observable<AudioBookIsKubiAutoPayEntity> queryKubiAutoPay(String sign, String token, int voiceId) {
        // Same sign-unpacking as createOrder: sign and clienttime come from the JSON argument, and
        // a parse failure sends both as "".
        String clienttime = "";
        try {
            JSONObject old = new JSONObject(sign);
            sign = old.optString("sign");
            clienttime = old.optString("clienttime");
        } catch (JSONException e) {
            e.printStackTrace();
            sign = "";
        }

        AudioBookPayService audioBookPayService = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.AUDIOBOOK_IS_KUBI_AUTO_PAY_URL))
                .a()
                .b()
                .a(AudioBookPayService.class);

        // The current user id goes in as a string, business is fixed to "voiceFm", and voiceId
        // becomes target_id.
        return audioBookPayService.getIsKubiAutoPay(ApiParams.create().putAppId("appid")
                .putClientVer("clientver")
                .putMid("mid")
                .putParam("clienttime", clienttime)
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("business", "voiceFm")
                .putParam("target_id", String.valueOf(voiceId))
                .putParam("token", token)
                .putParam("sign", sign)
                .getParams());
    }

    /**
     * 设置自动购买的状态接口
     */
    public static rx.Observable<AudioBookSetAutoPayEntity> setAutoPay(String sign, String token, int voiceId, int status) {
        // Same sign-unpacking as createOrder and queryKubiAutoPay.
        String clienttime = "";
        try {
            JSONObject old = new JSONObject(sign);
            sign = old.optString("sign");
            clienttime = old.optString("clienttime");
        } catch (JSONException e) {
            e.printStackTrace();
            sign = "";
        }
        AudioBookPayService audioBookPayService = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(AppConstants.AUDIOBOOK_SET_AUTO_PAY_URL))
                .a()
                .b()
                .a(AudioBookPayService.class);

        // Same fields as queryKubiAutoPay plus status, which carries the requested auto-pay state
        // as a string.
        return audioBookPayService.setAutoPay(ApiParams.create().putAppId("appid")
                .putClientVer("clientver")
                .putMid("mid")
                .putParam("clienttime", clienttime)
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("business", "voiceFm")
                .putParam("target_id", String.valueOf(voiceId))
                .putParam("token", token)
                .putParam("status", String.valueOf(status))
                .putParam("sign", sign)
                .getParams());
    }

    public static rx.Observable<AudioBookOrderNumEntity> getOrderNum(String pId, String version) {
        // Delegates to OrderNumApi with the same arguments; nothing is built here.
        return OrderNumApi.getOrderNum(pId, version);
    }

    public static rx.Observable<AudioBookAdEntity> getPopupAd(Context context) {
        // Each displayable ad id returned for this context is copied into the showlist array of
        // the JSON body.
        int[] displayableAdIds = AudioBookAdIds.getDisplayableAdIds(context);
        Map<String, String> map = ApiParams.create().putCommonParams().getParams();
        // The JSON object becomes both the signed suffix and the request body.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray showlist = new JSONArray();
            for (int id : displayableAdIds) {
                showlist.put(id);
            }
            jsonObject.put("showlist", showlist);
            jsonObject.put("vip_type", UserPrefs.getVipType());
            jsonObject.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
            jsonObject.put("networktype", DisplayUtils.getNetworkType(KGCommonApplication.getContext()));
            jsonObject.put("m_type", UserPrefs.getMusicVipType());
            jsonObject.put("userid", String.valueOf(UserPrefs.getValidUserId()));
            jsonObject.put("sysmodel", EncodeUtils.encode(DisplayUtils.getDeviceModel()));
            jsonObject.put("tags", UserLabelManager.getInstance().getUserLabelJson());
            jsonObject.put("channel", DisplayUtils.getChannel(KGApplication.getContext()));
            jsonObject.put("operator", DisplayUtils.getOperator());
            jsonObject.put("phonebrand", EncodeUtils.encode(DisplayUtils.getBrand()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body text is fixed here, before signing, and serialised again for the body below
        // from the same unchanged object, so the signed suffix and the sent body hold the same
        // text.
        String sort = jsonObject.toString();
        // The signature covers the common query parameters plus the body text, using the key from
        // DisplayUtils.getSignKey.
        String postfix = NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), map, sort);
        // Added after signing, so the signature is not part of its own input.
        map.put("signature", postfix);

        AudioBookService audioBookPayService = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AUDIO_POPUP_AD_URL, "http://ads.service.musicapp.example/v2/audio_popup"))
                .a()
                .b()
                .a(AudioBookService.class);

        // The body is sent as JSON in UTF-8, while the signed common parameters go in the query
        // map.
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
        return audioBookPayService.uploadBookAd(map, requestBody);
    }

    /**
     * 推荐收听列表
     *
     * @param pageNo   页数
     * @param pageSize 每页条数
     */
    public static rx.Observable<s<AudioBookTingTabRecEntitiy>> getListenRecList(int pageNo, int pageSize, IntStringPair pair) {
        // Address from AUDIOBOOK_LISTEN_URL with a literal fallback.
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AUDIOBOOK_LISTEN_URL, "http://openapi.musicapp.example/longaudio/v2/list_audiobook_listen"))
                .a()
                .b()
                .a(AudioBookService.class);

        ApiParams apiParams = userParams();
        apiParams.putParam("page", String.valueOf(pageNo))
                .putParam("size", String.valueOf(pageSize));
        // Token and user id are added a second time only for a valid user.
        if (UserPrefs.hasValidUser()) {
            apiParams.putToken()
                    .putUid("userid");
        }


        // Signed with signCurrent and sent with tid headers built from "78" rather than the module
        // headers used by the partition requests.
        return service.getTingTabRecPage(ApiHeaders.createTidHeaders("78"), apiParams.signCurrent().getParams());
    }

    /**
     * vip banner数据
     */
    public static rx.Observable<AudioBookVipAdData> getVipBanner() {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.VIP_LISTEN_BANNER_URL, "https://longaudio.musicapp.example/v1/viplisten/banner"))
                .a()
                .b()
                .a(AudioBookService.class);

        // Starts from baseParams, so no uid or token is present unless the checks below add them.
        ApiParams apiParams = baseParams();

        // Guests (id 0 or less) send no userid at all rather than a zero.
        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        // type is always 0 for this banner.
        int type = 0;
        apiParams.putParamObject("type", type);

        // signCurrent and no module headers, unlike the signWrapped requests.
        return service.getVipAd(apiParams.signCurrent().getParams());
    }

    /**
     * 免费专区banner数据
     */
    public static rx.Observable<AudioBookVipAdData> getFreeZoneBanner() {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.FREE_ZONE_BANNER_URL, "https://longaudio.musicapp.example/v1/freezone/banner"))
                .a()
                .b()
                .a(AudioBookService.class);

        // Same parameter build as getVipBanner: baseParams, optional userid and token, type 0.
        ApiParams apiParams = baseParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        int type = 0;
        apiParams.putParamObject("type", type);

        // Uses the same service method and response type as getVipBanner; only the address
        // differs.
        return service.getVipAd(apiParams.signCurrent().getParams());
    }

    /**
     * Vip listen partition data.
     *
     * @return Observable emitting API response
     */
    public static rx.Observable<s<AudioRecVipDataEntity>> getVipListenPartition() {
        // Both boxed and primitive int and long are registered because Gson looks up adapters by
        // exact type, and int.class and Integer.class are separate keys; without both, one kind of
        // field would skip the custom adapter.
        com.google.gson.Gson vipGson = new com.google.gson.GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntTypeAdapter())
                .registerTypeAdapter(int.class, new IntTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .create();

        // This request alone uses the custom Gson instance for its converter.
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create(vipGson))
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.VIP_LISTEN_PARTITION_URL, "http://openapi.musicapp.example/longaudio/v1/viplisten/partition"))
                .a()
                .b()
                .a(AudioBookService.class);

        // userParams, then userid and token again when present, then type 0.
        ApiParams apiParams = userParams();
        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }
        apiParams.putParamObject("type", 0);
        // Signed with albumAppConfig and sent with the matching module headers.
        return service.getVipRecListPage(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), apiParams.signWrapped(ApiHeaders.albumAppConfig.getMessage()).getParams());
    }

    /**
     * Vip listen partition data (cache only).
     *
     * @return Observable emitting cached response if fresh, or completing empty
     */
    public static rx.Observable<s<AudioRecVipDataEntity>> getCachedVipListenPartition() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<s<AudioRecVipDataEntity>>() {
            @Override
            public void call(rx.Subscriber<? super s<AudioRecVipDataEntity>> subscriber) {
                BookRecCache cache = new BookRecCache();
                // Reads the VIP recommendation entry from BookRecCache.
                AudioRecVipDataEntity cached = cache.getVipBookRec();
                // Freshness uses isVipRecFresh; a stale or missing entry emits nothing.
                if (cache.isVipRecFresh(cached)) {
                    cached.setCache(true);
                    subscriber.onNext(s.a(cached));
                }
                // Completes in both cases, so a stale cache gives an empty Observable.
                subscriber.onCompleted();
            }
        });
    }

    public static rx.Observable<s<AudioRecVipDataEntity>> getFreeZonePartition() {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.FREE_ZONE_PARTITION_URL, "http://openapi.musicapp.example/longaudio/v1/freezone/partition"))
                .a()
                .b()
                .a(AudioBookService.class);

        // No type parameter is added here, unlike getVipListenPartition.
        ApiParams apiParams = userParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        // Signed with albumAppConfig and sent with its module headers.
        return service.getVipRec(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), apiParams.signWrapped(ApiHeaders.albumAppConfig.getMessage()).getParams());
    }

    /**
     * 免费专区分区 - 仅从缓存读取
     *
     * @return Observable emitting cached data if fresh, or completing empty otherwise
     */
    public static rx.Observable<s<AudioRecVipDataEntity>> getCachedFreeZonePartition() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<s<AudioRecVipDataEntity>>() {
            @Override
            public void call(rx.Subscriber<? super s<AudioRecVipDataEntity>> subscriber) {
                BookRecCache cache = new BookRecCache();
                // Reads the free-zone entry with getPartionsBookRec but judges it with
                // isVipRecFresh, the same check used for the VIP entry.
                AudioRecVipDataEntity cached = cache.getPartionsBookRec();
                if (cache.isVipRecFresh(cached)) {
                    cached.setCache(true);
                    subscriber.onNext(s.a(cached));
                }
                // Completes whether or not the cached value was emitted.
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 免费专区-分类推荐 - 仅从缓存读取
     *
     * @return Observable emitting cached data if fresh, or completing empty otherwise
     */
    public static rx.Observable<s<AudioFreeClassifyRecEntity>> getCachedFreeTagRecommend() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<s<AudioFreeClassifyRecEntity>>() {
            @Override
            public void call(rx.Subscriber<? super s<AudioFreeClassifyRecEntity>> subscriber) {
                BookRecCache cache = new BookRecCache();
                // Classification recommendations have their own entry and their own check,
                // isClassifyRecFresh.
                AudioFreeClassifyRecEntity cached = cache.getClassifyBookRec();
                if (cache.isClassifyRecFresh(cached)) {
                    cached.setCache(true);
                    subscriber.onNext(s.a(cached));
                }
                // Completes whether or not a value was emitted.
                subscriber.onCompleted();
            }
        });
    }

    public static rx.Observable<s<AudioFreeClassifyRecEntity>> getFreeTagRecommend() {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.FREE_ZONE_TAG_RECOMMEND_URL, "http://openapi.musicapp.example/longaudio/v1/freezone/tag_recommend"))
                .a()
                .b()
                .a(AudioBookService.class);

        // userParams with optional userid and token, and no other fields.
        ApiParams apiParams = userParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        // Signed with albumAppConfig and sent with its module headers.
        return service.getClassifyRec(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), apiParams.signWrapped(ApiHeaders.albumAppConfig.getMessage()).getParams());
    }

    public static rx.Observable<AudioVipTagsEntity> getVipTags() {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.FREE_ZONE_TAG_URL, "https://longaudio.musicapp.example/v1/freezone/tag"))
                .a()
                .b()
                .a(AudioBookService.class);

        // baseParams, then optional userid and token, then type 0, signed with signCurrent.
        ApiParams apiParams = baseParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        int type = 0;
        apiParams.putParamObject("type", type);

        return service.getVipTags(apiParams.signCurrent().getParams());
    }

    public static rx.Observable<AudiobookCategoryModel> getFreeTagAlbums(int tagId, int page, int pageSize, FilterSelection filtrateNum) {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.FREE_ZONE_TAG_DATA_URL, "http://openapi.musicapp.example/longaudio/v1/freezone/tag_data"))
                .a()
                .b()
                .a(AudioBookService.class);

        // userParams with optional userid and token; the filter fields are added below.
        ApiParams apiParams = userParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        int i;
        // Filter slot 1 overrides tagId as in getAlbumList; e.g. tagId 30 with no slot 1 selection
        // sends 30.
        if (filtrateNum.getItem(1) != null) {
            i = FilterSelection.getIdOrZero(filtrateNum.getItem(1));
        } else {
            i = tagId;
        }
        // Reads slot 0 for sort and slot 2 for status; slot 3 is not read here, so no free flag is
        // sent.
        int sort = FilterSelection.getIdOrZero(filtrateNum.getItem(0));
        int finish = FilterSelection.getIdOrZero(filtrateNum.getItem(2));
        // All five fields go through putParamObject, including tag_id, page and page_size, which
        // getAlbumList adds as strings.
        apiParams.putParamObject("sort", sort)
                .putParamObject("status", finish)
                .putParamObject("tag_id", i)
                .putParamObject("page", page)
                .putParamObject("page_size", pageSize);

        return service.getCategoryModel(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), apiParams.signWrapped(ApiHeaders.albumAppConfig.getMessage()).getParams());
    }

    /**
     * Radio tab main data.
     *
     * @return Observable emitting the response
     */
    public static rx.Observable<s<RadioTabMainEntity>> getRadioTab() {
        // Address from RADIO_TAB_URL with a literal fallback.
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.RADIO_TAB_URL, "https://longaudio.musicapp.example/v1/tab"))
                .a()
                .b()
                .a(AudioBookService.class);

        ApiParams apiParams = baseParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }
        // is_new is always sent as 1.
        apiParams.putParamObject("is_new", 1);

        // signCurrent, no module headers.
        return service.getRadioTabMain(apiParams.signCurrent().getParams());
    }

    /**
     * Radio tab main data (cache only).
     *
     * @return Observable emitting cached data if fresh, or completing empty
     */
    public static rx.Observable<s<RadioTabMainEntity>> getCachedRadioTab() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<s<RadioTabMainEntity>>() {
            @Override
            public void call(rx.Subscriber<? super s<RadioTabMainEntity>> subscriber) {
                BookRecCache cache = new BookRecCache();
                // The top-tab entry and its check, isTopTabRecFresh, are separate from the
                // partition caches.
                RadioTabMainEntity cached = cache.getTopTabRec();
                if (cache.isTopTabRecFresh(cached)) {
                    cached.setCache(true);
                    // A fresh entry is marked as cached and wrapped by s.a before being emitted.
                    subscriber.onNext(s.a(cached));
                } else {
                    // A stale or missing entry makes the Observable complete empty.
                    subscriber.onCompleted();
                }
            }
        });
    }

    public static rx.Observable<SimilarProgramBean> getSimilarAlbums(int albumId, int page, int pagesize) {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SIMILAR_ALBUM_URL, "http://openapi.musicapp.example/longaudio/v1/similar_album"))
                .a()
                .b()
                .a(AudioBookService.class);

        // userParams with optional userid and token, then album_id, page and page_size as objects.
        ApiParams apiParams = userParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        apiParams.putParamObject("album_id", albumId)
                .putParamObject("page", page)
                .putParamObject("page_size", pagesize);

        // Signed with audioAppConfig and sent with the matching module headers.
        return service.getSimilarPrograms(ApiHeaders.getModuleHeaders(ApiHeaders.audioAppConfig), apiParams.signWrapped(ApiHeaders.audioAppConfig.getMessage()).getParams());
    }

    public static rx.Observable<AudioVipTagsRecommendEntity> getVipTagRecommend() {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.VIP_LISTEN_TAG_RECOMMEND_URL, "https://longaudio.musicapp.example/v1/viplisten/tag_recommend"))
                .a()
                .b()
                .a(AudioBookService.class);

        // baseParams with optional userid and token and no other fields, signed with signCurrent.
        ApiParams apiParams = baseParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        return service.getVipTagsRec(apiParams.signCurrent().getParams());
    }

    public static rx.Observable<AduioGuessLikeDataBean> getAlbumSelection(int page, int pagesize) {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.VIP_LISTEN_ALBUM_SELECTION_URL, "http://openapi.musicapp.example/longaudio/v1/viplisten/album_selection"))
                .a()
                .b()
                .a(AudioBookService.class);

        // userParams with optional userid and token, then type 0 and string-valued paging.
        ApiParams apiParams = userParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        int type = 0;
        apiParams.putParamObject("type", type)
                .putParam("page", String.valueOf(page))
                .putParam("page_size", String.valueOf(pagesize));


        // Signed with albumAppConfig and sent with its module headers.
        return service.getGuessLikePage(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), apiParams.signWrapped(ApiHeaders.albumAppConfig.getMessage()).getParams());
    }

    public static rx.Observable<AudiobookCategoryModel> getVipTagAlbums(int tagId, int page, int pageSize, FilterSelection filtrateNum) {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.VIP_LISTEN_TAG_ALBUM_URL, "http://openapi.musicapp.example/longaudio/v1/viplisten/tag_album"))
                .a()
                .b()
                .a(AudioBookService.class);

        ApiParams apiParams = userParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        // tagId is the default, replaced by the slot 1 selection when one exists.
        int i = tagId;
        if (filtrateNum.getItem(1) != null) {
            i = FilterSelection.getIdOrZero(filtrateNum.getItem(1));
        }

        // 筛选排序映射: 1 -> 0, 2 -> 1, 其他 -> 2
        int sort = 2;
        // e.g. slot 0 id 1 sends sort 0, id 2 sends sort 1, and no selection or id 3 sends sort 2.
        int sort2 = FilterSelection.getIdOrZero(filtrateNum.getItem(0));
        if (sort2 == 1) {
            sort = 0;
        } else if (sort2 == 2) {
            sort = 1;
        }

        // Slot 2 gives the finished status; slot 3 is not read here.
        int finish = FilterSelection.getIdOrZero(filtrateNum.getItem(2));
        apiParams.putParamObject("sort", sort)
                .putParamObject("status", finish)
                .putParamObject("tag_id", i)
                .putParamObject("page", page)
                .putParamObject("page_size", pageSize);

        return service.getBookCategory(ApiHeaders.getModuleHeaders(ApiHeaders.albumAppConfig), apiParams.signWrapped(ApiHeaders.albumAppConfig.getMessage()).getParams());
    }

    /**
     * 排行榜
     *
     * @param rankId   排行榜ID
     * @param filterId tab的ID
     * @param page     页数
     * @param size     每页数据量
     */
    public static rx.Observable<ProgramRankResponse> getRankAudio(int rankId, int filterId, int page, int size) {
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.RANK_AUDIO_URL, "https://longaudio.musicapp.example/v1/rank/audio"))
                .a()
                .b()
                .a(AudioBookService.class);


        // Unlike the other baseParams requests, userid and token are always present here.
        ApiParams apiParams = baseParams();

        // A guest sends userid 0 rather than omitting the field.
        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        } else {
            apiParams.putParamObject("userid", 0);
        }
        // A missing account name is sent as an empty token.
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        } else {
            apiParams.putParam("token", "");
        }


        // filterId is sent as tag_id and the page size under the key size.
        apiParams.putParamObject("rank_id", rankId)
                .putParamObject("tag_id", filterId)
                .putParamObject("page", page)
                .putParamObject("size", size);


        // signCurrent, no module headers.
        return service.getProgramRank(apiParams.signCurrent().getParams());
    }

    /**
     * 获取节目标签，仅从缓存读取
     *
     * @return Observable emitting cached response if present, or completing empty
     */
    public static rx.Observable<s<ProgramTagsModel>> getCachedProgramTags() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<s<ProgramTagsModel>>() {
            @Override
            public void call(rx.Subscriber<? super s<ProgramTagsModel>> subscriber) {
                // Program tags use ProgramTagsCache with a presence check, hasData, instead of a
                // freshness check.
                ProgramTagsCache cache = new ProgramTagsCache();
                ProgramTagsModel cached = cache.loadCachedProgramTags();
                // An entry with data is marked as cached and wrapped by s.a; otherwise the
                // Observable completes empty.
                if (cache.hasData(cached)) {
                    cached.setCache(true);
                    subscriber.onNext(s.a(cached));
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public static rx.Observable<AudioListenUpdateEntity> getListenUpdate() {
        // Shares its address with getListenRecommendPage; this request adds is_count where that
        // one sends paging.
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.LISTEN_RECOMMEND_URL, "https://longaudio.musicapp.example/v1/album/listen_recommend"))
                .a()
                .b()
                .a(AudioBookService.class);

        ApiParams apiParams = baseParams();

        // userid is gated on hasValidUser here, while most methods compare getValidUserId with 0.
        if (UserPrefs.hasValidUser()) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        // is_count is always 1.
        apiParams.putParamObject("is_count", 1);

        return service.getListenUpdate(apiParams.signCurrent().getParams());
    }

    public static rx.Observable<AudioListenInfo> getListenRecommendPage(int page, int pageSize, String key, String name) {
        // A ListenListConverterFactory built from key, name, page and pageSize replaces the Gson
        // converter, so the response is turned into AudioListenInfo by that factory.
        ListenListConverterFactory listenListConverterFactory = ListenListConverterFactory.create(key, name, page, pageSize);
        AudioBookService service = new t.a_2()
                .b("AudioBook")
                .a(listenListConverterFactory)
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.LISTEN_RECOMMEND_URL, "https://longaudio.musicapp.example/v1/album/listen_recommend"))
                .a()
                .b()
                .a(AudioBookService.class);

        // baseParams with optional userid and token, then page and page_size as objects.
        ApiParams apiParams = baseParams();

        if (UserPrefs.getValidUserId() > 0) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            apiParams.putParam("token", UserPrefs.getLoginAccountName());
        }

        apiParams.putParamObject("page", page);
        apiParams.putParamObject("page_size", pageSize);

        // signCurrent, no module headers.
        return service.getBasicEntity(apiParams.signCurrent().getParams());
    }

    /**
     * Common parameters only; callers add user fields themselves when needed.
     */
    public static ApiParams baseParams() {
        return ApiParams.create().putCommonParams();
    }

    /**
     * baseParams plus uid under "userid" and token under "token"; most methods that start here
     * still add userid and token again when a valid user exists.
     */
    public static ApiParams userParams() {
        return baseParams().putUid("userid").putToken("token");
    }
}
