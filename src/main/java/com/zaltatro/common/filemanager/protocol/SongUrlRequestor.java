/*
 * Resolves a playable or downloadable URL for one audio item by choosing one of several backend
 * request paths, then packaging either the server result or the failure into a CommNetSongUrlInfo.
 * A caller builds an instance from a wrapped song or from explicit fields, may call the setters,
 * and then calls fetchUrl. fetchUrl lets selectUrlSource pick a path and record its trackerType,
 * then hands the result to the tracker registry. Each fetcher builds a signed parameter Hashtable,
 * runs it through NetworkManager with a response handler and a UrlTrackerCallback, and reads the
 * outcome into a UrlResponse. An exception or an empty result becomes an error info that carries
 * the request URL. The fields set before fetchUrl are shared state read by every parameter
 * builder.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.downloadengine.DownloadRequest;
import com.zaltatro.common.filemanager.protocol.stat.LongAudioRequest;
import com.zaltatro.common.filemanager.protocol.stat.LongAudioRequestDup;
import com.zaltatro.common.filemanager.protocol.stat.PlayStatReporter;
import com.zaltatro.common.filemanager.protocol.tracker.DefaultUrlTracker;
import com.zaltatro.common.filemanager.protocol.tracker.UrlTrackerRegistry;
import com.zaltatro.common.musicfees2.JsonUtils;
import com.zaltatro.common.helper.PTypeManager;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetErrorUtils;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.RequestException;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.ServiceLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Each instance describes one request target. fetchUrl uses the trackerType field as scratch state
 * between selectUrlSource and tracking, so a single instance should not run fetchUrl from two
 * threads at once.
 */
public class SongUrlRequestor {
    /**
     * Bucket name used by the KTV path. It is both sent as a parameter and prefixed to the signing
     * string, as in md5(bucket + hash + pid + signKey).
     */
    private final String audioBucket = "ksongaud";
    /**
     * Bucket name used by fetchCloudUrl, in the same way as audioBucket.
     */
    private final String cloudBucket = "musicclound";
    /**
     * The two long constructors may leave this null, and the builders then fall back to defaults.
     * selectUrlSource reads type and needCharge from it directly.
     */
    private SongPlayParams playParams;
    private boolean isKtv, isShortVideo, isHq, isLocal, isVip;
    private int quality;
    private String hash;
    private String fileName;
    private String fileExt;

    /**
     * When true, selectUrlSource takes the charge path with preview handling, and
     * buildChargeParams sends IsFreePart=1 instead of the downloadInfo fields.
     */
    private boolean isFreePart;
    /**
     * Read only by buildChargeParams, and only when isFreePart is false.
     */
    private DownloadRequest downloadInfo;
    private boolean useCdn;

    static {
        // Runs once when the class loads, so DefaultUrlTracker is registered before any fetchUrl
        // call reaches track.
        UrlTrackerRegistry.getInstance().register(new DefaultUrlTracker());
    }

    /**
     * 0 means unset. selectUrlSource sets it to 1–5 to name the branch it took, and fetchUrl
     * clears it before and after each call.
     */
    private int trackerType;

    public void setFreePart(boolean isFreePart) {
        this.isFreePart = isFreePart;
    }

    /**
     * When non-empty, buildFreeParams and buildChargeParams send it as coupon_id.
     */
    private String couponId;

    /**
     * When true, the free and charge fetchers switch to the long-audio request types, handlers and
     * PlayStatReporter parameters.
     */
    private boolean isAlbumPaid;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setAlbumPaid(boolean isAlbumPaid) {
        this.isAlbumPaid = isAlbumPaid;
    }


    /**
     * Takes quality, hash, coupon and album data from the wrapper. isShortVideo, isLocal, isVip,
     * useCdn and isFreePart keep their false defaults, and fileName, fileExt and downloadInfo stay
     * null.
     */
    public SongUrlRequestor(KGMusicWrapper song, boolean isKtv, boolean isHq) {
        String audioHash = null;
        // Only the highest and super levels have their own hash. Any other quality uses the
        // wrapper's hash directly.
        if (song.getQuality() == QualityLevel.QUALITY_HIGHEST.getValue()) {
            audioHash = song.getMusicInfo().getHighestQualityHash();
        } else if (song.getQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
            audioHash = song.getMusicInfo().getSuperQualityHash();
        }
        // Falls back when the quality-specific hash is empty. For example, super quality with an
        // empty super hash uses song.getHash().
        this.hash = TextUtils.isEmpty(audioHash) ? song.getHash() : audioHash;
        this.quality = song.getQuality();
        this.isKtv = isKtv;
        this.isHq = isHq;
        // playParams refers to the SongPlayParams.DEFAULT object, so the coupon mode and album
        // values below are written onto that object.
        playParams = SongPlayParams.DEFAULT;
        couponId = song.getCouponId();
        // Decides whether the free and charge paths use the long-audio requests.
        isAlbumPaid = PurchaseUtils.isWrapperPaid(song);
        // A non-empty coupon turns on coupon mode in playParams, in addition to the coupon_id
        // parameter that the builders add later.
        if (!TextUtils.isEmpty(couponId)) {
            playParams.setCouponMode(true);
            if (DebugLog.enabled)
                DebugLog.info("jdoe-log", "couponID不是空，走收费:" + couponId);
        }
        playParams.albumId = String.valueOf(song.getAlbumId());
        playParams.albumAudioId = song.getAlbumAudioId();

    }

    /**
     * Field-by-field constructor. couponId stays null and isAlbumPaid stays false unless the
     * setters are called before fetchUrl.
     */
    public SongUrlRequestor(String hash, String fileName, int quality, boolean isKtv, boolean isShortVideo, boolean isHq,
            SongPlayParams params, boolean isLocal, boolean isVip, boolean useCdn, String ext, boolean isFreePart,
            DownloadRequest downloadInfo) {
        this.hash = hash;
        this.fileName = fileName;
        this.quality = quality;
        this.isKtv = isKtv;
        this.isShortVideo = isShortVideo;
        this.isHq = isHq;
        this.playParams = params;
        this.isLocal = isLocal;
        this.isVip = isVip;
        this.useCdn = useCdn;
        fileExt = ext;
        this.isFreePart = isFreePart;
        this.downloadInfo = downloadInfo;
        if (DebugLog.enabled)
            DebugLog.debug("asmith_track", "hash " + hash + "，filename：" + fileName + "，quality:" + quality + ",ext:" + ext + "，isktv" + isKtv);
    }

    /**
     * Same as the constructor above, and also sets couponId, which the free and charge builders
     * send as coupon_id when it is non-empty.
     */
    public SongUrlRequestor(String hash, String fileName, int quality, boolean isKtv, boolean isShortVideo, boolean isHq,
            SongPlayParams params, boolean isLocal, boolean isVip, boolean useCdn, String ext, boolean isFreePart,
            DownloadRequest downloadInfo, String couponId) {
        this.hash = hash;
        this.fileName = fileName;
        this.quality = quality;
        this.isKtv = isKtv;
        this.isShortVideo = isShortVideo;
        this.isHq = isHq;
        this.playParams = params;
        this.isLocal = isLocal;
        this.isVip = isVip;
        this.useCdn = useCdn;
        fileExt = ext;
        this.isFreePart = isFreePart;
        this.downloadInfo = downloadInfo;
        this.couponId = couponId;
        if (DebugLog.enabled)
            DebugLog.debug("asmith_track", "hash " + hash + "，filename：" + fileName + "，quality:" + quality + ",ext:" + ext + "，isktv" + isKtv);
    }

    /**
     * Returns the fetcher's result unchanged after tracking it. Failures come back as an info
     * object with an error code, not as exceptions, except for the debug-only assertion below.
     */
    public CommNetSongUrlInfo fetchUrl() {
        trackerType = 0; //clear first
        CommNetSongUrlInfo netSongUrl = selectUrlSource();

        //assert
        if (DebugLog.enabled && trackerType == 0) {
            throw new RuntimeException("must set trackerType in _getUrl()");
        }
        // Passes this instance, so the tracker can read getHash and getPlayParams next to the
        // result.
        UrlTrackerRegistry.getInstance().track(this, netSongUrl, trackerType);
        trackerType = 0; //clear again

        return netSongUrl;
    }

    /**
     * Checks the flags in a fixed priority order: KTV or local, then short video, then free part,
     * then cloud (type 20), then needCharge, and finally the free endpoint. For example, isLocal
     * and isShortVideo both true yields the KTV path with trackerType 1.
     */
    private CommNetSongUrlInfo selectUrlSource() {
        // A local item without isKtv also goes to fetchKtvUrl, which then builds charge-style
        // parameters because its needCharge is !isKtv.
        if (isKtv || isLocal) {
            trackerType = 1;
            return fetchKtvUrl();

        } else if (isShortVideo) {
            trackerType = 2;
            return getShortVideoUrl();
        } else if (isFreePart) {
            trackerType = 3;
            // true enables the preview-length calculation in fetchChargeUrl.
            return fetchChargeUrl(true);
        } else {
            // Type 20 sends the request to the cloud bucket, ahead of any needCharge check.
            if (playParams.type == 20) {
                if (DebugLog.enabled)
                    DebugLog.debug("asmith_track", "cloud ");
                trackerType = 5;
                return fetchCloudUrl();
            }
            //付费接口
            if (playParams.needCharge) {
                if (DebugLog.enabled)
                    DebugLog.debug("asmith_track", "charge ");
                trackerType = 3;
                return fetchChargeUrl(false);
            }
            if (DebugLog.enabled)
                DebugLog.debug("asmith_track", "free ");
            trackerType = 4;
            // true allows fetchFreeUrl to retry through the charge endpoint on error code 11.
            return fetchFreeUrl(true);
        }
    }

    /**
     * Uses fixed cmd and pid values with a salted md5 key, and always creates FreeUrlRequest with
     * true and false as its first two flags, whatever isHq and isVip are.
     */
    public CommNetSongUrlInfo getShortVideoUrl() {
        Log.d("downloadMusic", "getShortVideoUrl hash =" + hash);
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("cmd", 21);
        params.put("hash", hash);
        params.put("key", new Md5Utils().getMd5(hash + "<SIGN_SALT_V2>"));
        params.put("pid", 23);
        params.put("userid", UserPrefs.getUserId());
        params.put("behavior", "play");
        params.put("module", "");
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        AbstractNetRequest netRequest = new FreeUrlRequest(true, false, useCdn);
        netRequest.setParams(params);
        ResponseHandler responseHandler = new UrlResponseHandler(true);
        UrlResponse urlResponse = new UrlResponse();
        // Captures any base URL the network layer reports, so the error message can show the host
        // actually used.
        UrlTrackerCallback baseUrl = new UrlTrackerCallback();

        NetworkManager netManager = NetworkManager.getInstance();
        try {
            // The callback is registered before execute, so a base URL set during the attempt is
            // available in the catch block.
            netManager.setUrlCallback(baseUrl);
            netManager.execute(netRequest, responseHandler);
        } catch (Exception e) {
            // Uses the recorded base URL if the network layer set one, otherwise the configured
            // short-video URL, and appends the query string.
            String reqParams = baseUrl.resolveUrl(ConfigManager.getInstance().getConfig(ConfigKeys.SHORT_VIDEO_BASE_URL)) + netRequest.getGetRequestParams();
            CommNetSongUrlInfo exceptionNetInfo = buildErrorInfo(e, reqParams);
            exceptionNetInfo.setHash(hash);
            return exceptionNetInfo;
        }
        // Reached only when execute did not throw. The handler copies its parsed result into
        // urlResponse.
        responseHandler.getResponseData(urlResponse);
        CommNetSongUrlInfo netSongUrl = urlResponse.getSongUrlInfo();
        // A null info means the server reply carried no usable URL, so one is built from the raw
        // response and its error code and detail.
        if (netSongUrl == null) {
            netSongUrl = new CommNetSongUrlInfo();
            netSongUrl.setResponse(urlResponse.getResponse());
            netSongUrl.setRequestUrl(netRequest.getRequestUrl() + netRequest.getGetRequestParams());
            netSongUrl.setErrorCode(urlResponse.getErrorCode());
            netSongUrl.setErrorDetail(urlResponse.getErrorDetail());
        }
        Log.d("downloadMusic", "getShortVideoUrl netSongUrl.getNetEID() =" + netSongUrl.getNetEID() + " netSongUrl.getErrorMessage()= " + netSongUrl.getErrorMessage());
        // Sends the request and response to ServiceLog when the error code is non-zero.
        logTracker(netRequest, urlResponse);
        return netSongUrl;
    }

    /**
     * Has two modes. KTV signs with the audio bucket and the configured pid and sign key.
     * Otherwise (a local item) it uses the charge command table and a fixed salt.
     */
    public CommNetSongUrlInfo fetchKtvUrl() {

        Hashtable<String, Object> params = new Hashtable<>(); //reuse
        // For a local item this is true, which selects the charge commands and is passed to
        // UrlResponseHandler.
        boolean needCharge = !isKtv;
        if (isKtv) {
            String token;
            long userId;
            String bucket = audioBucket;
            String pid = ConfigManager.getInstance().getConfig(ConfigKeys.KTV_PID);
            String signKey = ConfigManager.getInstance().getConfig(ConfigKeys.KTV_SIGN_KEY);
            int version = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            UserInfo2 userInfo = UserPrefs.getUserInfo();
            token = userInfo.token;
            userId = userInfo.userId;

            // Signature = md5(bucket + hash + pid + signKey). The order matters, and the server
            // must concatenate in the same order.
            String key = bucket + hash + pid + signKey;
            key = new Md5Utils().getMd5(key);
            // Integer.valueOf throws on a null or non-numeric config value, and the catch then
            // keeps the default 1005.
            Integer appIdInt1005 = 1005;
            try {
                appIdInt1005 = Integer.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
            } catch (Exception e) {
                // 1005
            }
            params.put("bucket", bucket);
            params.put("hash", hash);
            params.put("sign", key);
            params.put("pid", pid);
            params.put("userid", userId);
            params.put("token", token);

            params.put("appid", appIdInt1005);
            params.put("version", version);

        } else {
            // With needCharge true, getChargeCmd gives 14 for low quality and 16 otherwise.
            int cmd = getChargeCmd(quality, needCharge);
            String key = this.hash + "<SIGN_SALT>";
            key = new Md5Utils().getMd5(key);

            params.put("cmd", cmd);
            params.put("hash", hash);
            params.put("key", key);
            params.put("pid", 2);
            params.put("userid", UserPrefs.getUserId());
            params.put("area_code", UserPrefs.getKey80Value());
        }
        // The request type is told whether this is KTV, and uses the isHq and useCdn flags.
        SongUrlRequest request = new SongUrlRequest(isKtv, isHq, useCdn);
        request.setParams(params);
        ResponseHandler responseHandler = new UrlResponseHandler(needCharge);
        UrlResponse urlResponse = new UrlResponse();
        UrlTrackerCallback baseUrl = new UrlTrackerCallback();

        NetworkManager netManager = NetworkManager.getInstance();
        try {
            netManager.setUrlCallback(baseUrl);
            netManager.execute(request, responseHandler);
        } catch (Exception e) {
            // Both modes resolve against the charge base URL when building the error URL.
            String reqParams = baseUrl.resolveUrl(ConfigManager.getInstance().getConfig(ConfigKeys.CHARGE_BASE_URL)) + request.getGetRequestParams();
            CommNetSongUrlInfo exceptionNetInfo = buildErrorInfo(e, reqParams);
            exceptionNetInfo.setHash(hash);
            return exceptionNetInfo;
        }
        responseHandler.getResponseData(urlResponse);
        CommNetSongUrlInfo netSongUrl = urlResponse.getSongUrlInfo();
        if (netSongUrl == null) {
            netSongUrl = new CommNetSongUrlInfo();
            netSongUrl.setResponse(urlResponse.getResponse());
            // Unlike the other fetchers, the query string is not appended here.
            netSongUrl.setRequestUrl(request.getRequestUrl());
            netSongUrl.setErrorCode(urlResponse.getErrorCode());
            netSongUrl.setErrorDetail(urlResponse.getErrorDetail());
        }
        logTracker(request, urlResponse);
        return netSongUrl;
    }

    /**
     * Builds the free-endpoint parameters. cmd is 21 for low quality and 25 otherwise. behavior
     * defaults to "" here, not "play" as in the charge builder.
     */
    private Hashtable<String, Object> buildFreeParams() {
        Hashtable<String, Object> params = new Hashtable<>();
        int cmd = getFreeCmd(quality, false);
        Integer appIdInt1005 = 1005;
        try {
            appIdInt1005 = Integer.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
        } catch (Exception e) {
            // 1005
        }
        int version = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        params.put("cmd", cmd);
        params.put("hash", hash);

        String pidversion = ConfigManager.getInstance().getConfig(AppConfigKeys.PID_VERSION);
        String pidversion_key = ConfigManager.getInstance().getConfig(AppConfigKeys.PID_VERSION_KEY);
        // The configured version key is used only when both the version and its key are non-empty.
        // Otherwise the key falls back to md5(hash + fixed salt).
        if (!TextUtils.isEmpty(pidversion) && !TextUtils.isEmpty(pidversion_key)) {
            params.put("pidversion", pidversion);
            String key = hash + pidversion_key;
            key = new Md5Utils().getMd5(key);
            params.put("key", key);
        } else {
            String key = this.hash + "<SIGN_SALT_V2>";
            key = new Md5Utils().getMd5(key);
            params.put("key", key);
        }


        params.put("pid", 2);
        params.put("userid", UserPrefs.getUserId());
        params.put("behavior", (playParams != null && playParams.behavior != null
                ? playParams.behavior : ""));
        params.put("appid", appIdInt1005);
        params.put("version", version);
        String albumId = playParams != null ? playParams.albumId : "";
        // album_id is left out when empty, while album_audio_id is always sent, as 0 when
        // playParams is null.
        if (!TextUtils.isEmpty(albumId))
            params.put("album_id", albumId);
        params.put("area_code", UserPrefs.getKey80Value());
        long albumAudioId = playParams != null ? playParams.albumAudioId : 0;
        params.put("album_audio_id", albumAudioId);
        params.put("dfid", PreferenceManager2.getInstance().getDfid());

        if (!TextUtils.isEmpty(couponId)) {
            params.put("coupon_id", couponId);
        }
        // Called last, so every parameter placed above is already in the map when it is signed.
        ApiParams.signMapParams(params, null);
        return params;
    }

    //免费接口
    public CommNetSongUrlInfo fetchFreeUrl(boolean isSongOutDate) {
        Hashtable<String, Object> params;
        AbstractNetRequest netRequest;
        if (isAlbumPaid) {
            params = buildProtocolParams(false);
            netRequest = new LongAudioRequestDup(isHq, useCdn);
        } else {
            params = buildFreeParams();
            netRequest = new FreeUrlRequest(isHq, isVip, useCdn);
        }


        ResponseHandler responseHandler;
        if (isAlbumPaid) {
            responseHandler = new FreeResponseHandler();
        } else {
            responseHandler = new FreeRequestHandler();
        }

        netRequest.setParams(params);
        UrlResponse urlResponse = new UrlResponse();
        UrlTrackerCallback baseUrl = new UrlTrackerCallback();

        NetworkManager netManager = NetworkManager.getInstance();
        try {
            netManager.setUrlCallback(baseUrl);
            netManager.execute(netRequest, responseHandler);
        } catch (Exception e) {
            // On a thrown exception, the hash is attached to the error info only when quality is
            // non-zero.
            DebugLog.printStackTrace(e);
            String reqParams = netRequest.getRequestUrl() + netRequest.getGetRequestParams();
            CommNetSongUrlInfo exceptionNetInfo = buildErrorInfo(e, reqParams);
            if (quality != 0)
                exceptionNetInfo.setHash(hash);
            return exceptionNetInfo;
        }
        responseHandler.getResponseData(urlResponse);
        CommNetSongUrlInfo netSongUrl = urlResponse.getSongUrlInfo();

        //免费接口返回错误码11时，已登录用户改走付费接口
        if (netSongUrl == null && urlResponse.getErrorCode() == 11 && isSongOutDate && UserPrefs.getUserId() > 0) {
            return fetchChargeUrl(false);
        }

        if (netSongUrl == null) {
            netSongUrl = new CommNetSongUrlInfo();
            netSongUrl.setResponse(urlResponse.getResponse());
            netSongUrl.setRequestUrl(netRequest.getRequestUrl() + netRequest.getGetRequestParams());
            netSongUrl.setErrorCode(urlResponse.getErrorCode());
            netSongUrl.setErrorDetail(urlResponse.getErrorDetail());
        }
        logTracker(netRequest, urlResponse);
        return netSongUrl;
    }

    /**
     * Fills in defaults before delegating: behavior "play", module "", albumId "" and albumAudioId
     * 0 when playParams or its field is null.
     */
    public Hashtable<String, Object> buildProtocolParams(boolean needCharge) {
        String behavior = playParams != null && playParams.behavior != null ? playParams.behavior : "play";
        String module = playParams != null && playParams.module != null ? playParams.module : "";
        String albumId = playParams != null && playParams.albumId != null ? playParams.albumId : "";
        long albumAudioId = playParams != null ? playParams.albumAudioId : 0;
        return PlayStatReporter.buildParams(needCharge, behavior, module, hash, albumId, albumAudioId);
    }

    //收费接口
    private Hashtable<String, Object> buildChargeParams() {
        String albumId = playParams != null && playParams.albumId != null ? playParams.albumId : "";
        Hashtable<String, Object> params = new Hashtable<>();
        int cmd = getFreeCmd(quality, true);

        Integer appIdInt1005 = 1005;
        try {
            appIdInt1005 = Integer.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
        } catch (Exception e) {
            // 1005
        }
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        int version = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        UserInfo2 userInfo = UserPrefs.getUserInfo();
        String token = userInfo.token;
        int vip_type = UserPrefs.getVipType();
        long userId = userInfo.userId;
        params.put("cmd", cmd);
        params.put("hash", hash);

        if (isCharge(cmd)) {
            params.put("mtype", UserPrefs.getMType());
        }

        String pidversion = ConfigManager.getInstance().getConfig(AppConfigKeys.PID_VERSION);
        String pidversion_key = ConfigManager.getInstance().getConfig(AppConfigKeys.PID_VERSION_KEY);
        if (!TextUtils.isEmpty(pidversion) && !TextUtils.isEmpty(pidversion_key)) {
            params.put("pidversion", pidversion);
            String key = hash + pidversion_key + appIdInt1005 + mid + userId;
            key = new Md5Utils().getMd5(key);
            params.put("key", key);
        } else {
            String key = hash + "<SIGN_SALT_V2>" + appIdInt1005 + mid + userId;
            key = new Md5Utils().getMd5(key);
            params.put("key", key);
        }

        params.put("pid", 2);
        params.put("appid", appIdInt1005);
        params.put("mid", mid);
        params.put("version", version);
        params.put("token", token);
        params.put("vipType", vip_type);
        params.put("userid", userId);
        // A logged-out user (userId ≤ 0) gets ptype 0 without consulting PTypeManager.
        if (userId > 0) {
            params.put("ptype", PTypeManager.getInstance().getPType(userId));
        } else {
            params.put("ptype", 0);
        }
        params.put("behavior", (playParams != null && playParams.behavior != null
                ? playParams.behavior : "play"));
        params.put("module", (playParams != null && playParams.module != null ? playParams.module
                : ""));
        if (!TextUtils.isEmpty(albumId))
            params.put("album_id", albumId);
        params.put("area_code", UserPrefs.getKey80Value());
        long albumAudioId = playParams != null ? playParams.albumAudioId : 0;
        params.put("album_audio_id", albumAudioId);

        //试听
        if (isFreePart) {
            params.put("IsFreePart", 1);
        } else {
            if (null != downloadInfo) {
                DownloadRequest.HostInfo hostInfo = downloadInfo.hostInfo;
                if (null != hostInfo) {
                    // The host, port and protocol fields go to auth, module_id and open_time, and
                    // the file fields go to radio_token and radio_timestamp, exactly as mapped
                    // here.
                    params.put("auth", hostInfo.host);
                    params.put("module_id", hostInfo.port);
                    params.put("open_time", hostInfo.protocol);
                } else {
                    DownloadRequest.FileInfo fileInfo = downloadInfo.fileInfo;
                    if (null != fileInfo) {
                        params.put("radio_token", fileInfo.fileName);
                        params.put("radio_timestamp", fileInfo.fileLength);
                    }
                }
            }
        }
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        // Added before signing, like every other parameter.
        if (!TextUtils.isEmpty(couponId)) {
            params.put("coupon_id", couponId);
        }
        ApiParams.signMapParams(params, null);
        return params;
    }

    /**
     * An album-paid item uses the PlayStatReporter parameters with LongAudioRequest and
     * ChargeResponseHandler. Any other item uses buildChargeParams with ChargeUrlRequest and
     * ChargeRequestHandler.
     */
    public CommNetSongUrlInfo fetchChargeUrl(boolean isSongOutDate) {
        Hashtable<String, Object> params;
        AbstractNetRequest netRequest;
        if (isAlbumPaid) {
            params = buildProtocolParams(true);
            netRequest = new LongAudioRequest(isHq, useCdn);
        } else {
            params = buildChargeParams();
            netRequest = new ChargeUrlRequest(isHq, isVip, useCdn);
        }


        ResponseHandler responseHandler;
        if (isAlbumPaid) {
            responseHandler = new ChargeResponseHandler();
        } else {
            responseHandler = new ChargeRequestHandler();
        }
        DebugLog.verbose("bleeLogDM","getChargeUrl album_audio_id :" + params.get("album_audio_id"));
        netRequest.setParams(params);
        UrlResponse urlResponse = new UrlResponse();
        UrlTrackerCallback baseUrl = new UrlTrackerCallback();

        NetworkManager netManager = NetworkManager.getInstance();
        try {
            netManager.setUrlCallback(baseUrl);
            netManager.execute(netRequest, responseHandler);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            String reqParams = netRequest.getRequestUrl() + netRequest.getGetRequestParams();
            CommNetSongUrlInfo exceptionNetInfo = buildErrorInfo(e, reqParams);
            // As in fetchFreeUrl, the hash is attached only when quality is non-zero.
            if (quality != 0)
                exceptionNetInfo.setHash(hash);
            return exceptionNetInfo;
        }
        responseHandler.getResponseData(urlResponse);
        CommNetSongUrlInfo netSongUrl = urlResponse.getSongUrlInfo();

        if (netSongUrl == null) {
            netSongUrl = new CommNetSongUrlInfo();
            netSongUrl.setResponse(urlResponse.getResponse());
            netSongUrl.setRequestUrl(netRequest.getRequestUrl() + netRequest.getGetRequestParams());
            netSongUrl.setErrorCode(urlResponse.getErrorCode());
            netSongUrl.setErrorDetail(urlResponse.getErrorDetail());
        }
        else if(netSongUrl.isPreview() && isSongOutDate) {
            HashOffset offset = netSongUrl.getHashOffset();
            if (offset != null) {
                // The offset range is inclusive, so start 0 and end 999 give 1000. The long
                // difference is cast to int.
                int previewLen = (int) (offset.end - offset.start) + 1;
                netSongUrl.setPreviewLength(previewLen);
            }
        }
        logTracker(netRequest, urlResponse);
        return netSongUrl;
    }

    /**
     * Writes a persistent ServiceLog entry only for a non-zero error code. The debug log prints
     * every request and response when DebugLog is enabled. Both use getUrl, not getRequestUrl.
     */
    private void logTracker(AbstractNetRequest request, UrlResponse response) {
        if (response != null && response.getErrorCode() != 0) {
            String requestParams = request == null ? null
                    : request.getUrl() + request.getGetRequestParams();

            ServiceLog.write("UrlRequestor", "logTrackerErr-RequestParams: " + requestParams
                    + "\nresp: " + response.getResponse());
        }

        if (DebugLog.enabled) {
            String requestParams = request == null ? null
                    : request.getUrl() + request.getGetRequestParams();
            String resp = response != null ? response.getResponse() : null;

            DebugLog.debug("UrlRequestor", "tracker log:" + "\nreq:\n" + requestParams + "\nresp:\n"
                    + JsonUtils.prettyPrintJson(resp));
        }

    }

    /**
     * Signs like the KTV path but with the cloud bucket and the cloud pid and key. It also sends
     * the URL-encoded file name, album_audio_id and audio_id.
     */
    public CommNetSongUrlInfo fetchCloudUrl() {
        Hashtable<String, Object> params = new Hashtable<String, Object>(); //reuse
        String token;
        long userId;
        String bucket = cloudBucket;
        String pid = ConfigManager.getInstance().getConfig(ConfigKeys.CLOUD_PID);
        String signKey = ConfigManager.getInstance().getConfig(ConfigKeys.CLOUD_SIGN_KEY);
        int version = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        UserInfo2 userInfo = UserPrefs.getUserInfo();
        token = userInfo.token;
        userId = userInfo.userId;

        String key = bucket + this.hash + pid + signKey;
        key = new Md5Utils().getMd5(key);
        Integer appIdInt1005 = 1005;
        try {
            appIdInt1005 = Integer.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
        } catch (Exception e) {
            // 1005
        }
        params.put("bucket", bucket);
        params.put("hash", hash);
        params.put("key", key);
        params.put("pid", pid);
        params.put("userid", userId);
        params.put("token", token);
        params.put("appid", appIdInt1005);


        String name = null;
        try {
            // Java guarantees UTF-8, so the unencoded fallback below does not run in practice. For
            // example, fileName "a b" and ext "mp3" encode to "a+b.mp3".
            name = URLEncoder.encode(joinName(fileName, fileExt), "utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.printStackTrace(e);
            name = joinName(fileName, fileExt);
        }
        params.put("name", name);

        // Both ids fall back to 0 when playParams is null.
        long album_audio_id = playParams != null ? playParams.albumAudioId : 0;
        params.put("album_audio_id", album_audio_id);

        long audio_id = playParams != null ? playParams.audioId : 0;
        params.put("audio_id", audio_id);

        params.put("version", version);


        CloudUrlRequest netRequest = new CloudUrlRequest(isHq, useCdn);
        netRequest.setParams(params);
        UrlResponse urlResponse = new UrlResponse();
        UrlTrackerCallback baseUrl = new UrlTrackerCallback();
        ResponseHandler responseHandler = new CloudResponseHandler();

        NetworkManager netManager = NetworkManager.getInstance();
        try {
            netManager.setUrlCallback(baseUrl);
            netManager.execute(netRequest, responseHandler);
        } catch (Exception e) {
            // As in the other fetchers, an exception here returns early with the error info.
            DebugLog.printStackTrace(e);
            String reqParams = netRequest.getRequestUrl() + netRequest.getGetRequestParams();
            CommNetSongUrlInfo exceptionNetInfo = buildErrorInfo(e, reqParams);
            exceptionNetInfo.setHash(hash);
            return exceptionNetInfo;
        }
        responseHandler.getResponseData(urlResponse);
        CommNetSongUrlInfo netSongUrl = urlResponse.getSongUrlInfo();
        if (netSongUrl == null) {
            netSongUrl = new CommNetSongUrlInfo();
            netSongUrl.setResponse(urlResponse.getResponse());
            netSongUrl.setRequestUrl(netRequest.getRequestUrl() + netRequest.getGetRequestParams());
            netSongUrl.setErrorCode(urlResponse.getErrorCode());
            netSongUrl.setErrorDetail(urlResponse.getErrorDetail());
        }
        logTracker(netRequest, urlResponse);
        return netSongUrl;
    }

    /**
     * Maps an exception to an error code. The default is 6. RequestException type 2 gives 7, and
     * type 7 keeps 6 but copies its subcode. An IllegalStateException with exactly the message
     * matched below gives 10. The network error type and toString() are always recorded.
     */
    private CommNetSongUrlInfo buildErrorInfo(Exception e, String requestParams) {
        ServiceLog.write("UrlRequestor", "processException-RequestParams: " + requestParams
                + "err: " + Log.getStackTraceString(e));

        CommNetSongUrlInfo netSongUrl = new CommNetSongUrlInfo();
        netSongUrl.setRequestUrl(requestParams);
        int errorSubCode = 0;
        int errorCode = 6;
        if (e instanceof RequestException) {
            RequestException tmp = (RequestException) e;
            if (tmp.getErrorType() == 2) {
                errorCode = 7;
            } else if (tmp.getErrorType() == 7) {
                errorSubCode = tmp.getSubCode();
            }
        } else if (e instanceof IllegalStateException && "can not use kugou net service".equals(e.getMessage())) {
            errorCode = 10;
        }
        netSongUrl.setErrorCode(errorCode);
        netSongUrl.setNetErrorType(NetErrorUtils.getNetErrorType(e));
        netSongUrl.setErrorDetail(e.toString());
        netSongUrl.setErrorSubCode(errorSubCode);
        return netSongUrl;
    }

    /**
     * Returns "song.mp3" for ("song", "mp3") and for ("song", ".mp3"), and "song" for an empty or
     * null ext.
     */
    private String joinName(String fileName, String ext) {
        if (TextUtils.isEmpty(ext))
            return fileName;
        else if (ext.startsWith("."))
            return fileName + ext;
        else
            return fileName + "." + ext;
    }

    /**
     * With needCharge it returns 22 for low quality and 26 otherwise. Without it, 21 for low and
     * 25 otherwise. No other quality level changes the result.
     */
    private static int getFreeCmd(int quality, boolean needCharge) {
        if (needCharge) {
            int cmd = 26;
            if (quality == QualityLevel.QUALITY_LOW.getValue())
                cmd = 22;
            return cmd;
        } else {
            int cmd = 25;
            if (quality == QualityLevel.QUALITY_LOW.getValue())
                cmd = 21;
            return cmd;
        }
    }

    /**
     * The standard-quality checks give the same value as the default, so only low quality differs:
     * 14 versus 16 when needCharge is set, and 3 versus 4 otherwise.
     */
    private static int getChargeCmd(int quality, boolean needCharge) {
        if (needCharge) {
            int cmd = 16;
            if (quality == QualityLevel.QUALITY_LOW.getValue())
                cmd = 14;
            else if (quality == QualityLevel.QUALITY_STANDARD.getValue())
                cmd = 16;
            return cmd;
        } else {
            int cmd = 4;
            if (quality == QualityLevel.QUALITY_LOW.getValue())
                cmd = 3;
            else if (quality == QualityLevel.QUALITY_STANDARD.getValue())
                cmd = 4;
            return cmd;
        }
    }

    /**
     * Returns true only for 22, 24 and 26. Of these, getFreeCmd produces 22 and 26.
     */
    private static boolean isCharge(int cmd) {
        if (cmd == 22 || cmd == 24 || cmd == 26) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the last base or fallback URL the network layer reports during one execute.
     * onTrackerLog ignores its calls.
     */
    private class UrlTrackerCallback implements NetConfig.UrlCallback {

        private String baseUrl;

        @Override
        public void onTrackerLog(String url, boolean isMainDomain) {

        }

        @Override
        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public void setFallbackUrl(String baseUrl) {
            // A fallback overwrites any earlier base URL, so resolveUrl reflects the last host
            // tried.
            this.baseUrl = baseUrl;
        }

        @Override
        public String resolveUrl(String originalUrl) {
            String url;
            // An empty or unset base URL means the caller's configured URL is returned unchanged.
            if (!TextUtils.isEmpty(baseUrl)) {
                url = baseUrl;
            }else {
                url = originalUrl;
            }

            return url;
        }
    }

    /**
     * May return SongPlayParams.DEFAULT (wrapper constructor) or null (long constructors given
     * null).
     */
    public SongPlayParams getPlayParams() {
        return playParams;
    }

    /**
     * Returns the resolved hash. For the wrapper constructor, this may be the highest- or
     * super-quality hash rather than the wrapper's own.
     */
    public String getHash() {
        return hash;
    }
}
