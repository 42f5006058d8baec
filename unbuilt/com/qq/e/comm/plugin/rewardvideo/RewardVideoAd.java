/*
 * Loads rewarded ads for one placement, waits until the configured number of them is ready, then
 * opens the screen that shows them. loadAD sends the request either through a host-supplied custom
 * data generator or through RealTimeAdLoader. Both paths end in handleResponse, which checks the
 * reply, retries while the retry budget allows, validates the ads into adInfos and starts video
 * pre-caching. readyAdCount grows from skipped entries, already-cached files and onVideoReady
 * callbacks; when it equals requiredAdCount the listener receives the loaded event. Every listener
 * event is posted as a numbered message to a main-looper handler, and the launched activities find
 * this object again through the static instance registry by instanceId.
 */
package com.qq.e.comm.plugin.rewardvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.pi.ICustomAdDataGenerator;
import com.qq.e.comm.pi.IEGRVADI;
import com.qq.e.comm.plugin.config.AdProductType;
import com.qq.e.comm.plugin.config.AdResponseContext;
import com.qq.e.comm.plugin.config.AdSizeProvider;
import com.qq.e.comm.plugin.config.CaseType;
import com.qq.e.comm.plugin.config.MediaType;
import com.qq.e.comm.plugin.config.PluginSettings;
import com.qq.e.comm.plugin.download.core.DownloadManager2;
import com.qq.e.comm.plugin.download.core.DownloadRequest;
import com.qq.e.comm.plugin.error.AdError2;
import com.qq.e.comm.plugin.image.ImageLoader;
import com.qq.e.comm.plugin.http.DefaultRequest;
import com.qq.e.comm.plugin.net.http.Request;
import com.qq.e.comm.plugin.qimei.AdLoadRequest;
import com.qq.e.comm.plugin.qimei.ErrorReporter;
import com.qq.e.comm.plugin.qimei.RealTimeAdLoader;
import com.qq.e.comm.plugin.stat.StatParams;
import com.qq.e.comm.plugin.util.ActivityClassNames;
import com.qq.e.comm.plugin.util.AdResponseParser;
import com.qq.e.comm.plugin.util.AdThreadIds;
import com.qq.e.comm.plugin.util.CacheUtil;
import com.qq.e.comm.plugin.util.ConfigReader;
import com.qq.e.comm.plugin.util.DeviceInfo2;
import com.qq.e.comm.plugin.util.InstanceIds;
import com.qq.e.comm.plugin.util.PluginLogger;
import com.qq.e.comm.util.GDTLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * 激励视频拉取广告
 */
@SdkMark(code = 55)
public class RewardVideoAd implements IEGRVADI {
    /**
     * Used only by preloadImage, to build a throwaway ImageView for the image loader.
     */
    private final Context context;
    private final String appId;
    private final String posId;
    /**
     * Read from the multi_rewardAd_num setting (default 1). It sizes adInfos and
     * downloadStartTimes, sets the minimum list length handleAdList accepts, and is the
     * readyAdCount value that fires the loaded event.
     */
    private int requiredAdCount;
    private final ADListener adListener;
    private final String adThreadId;
    /**
     * Key of this object in the static instances map. It is also put in both activity intents
     * under InstanceIds.EXTRA_KEY so the opened screen can call back into this object.
     */
    private final int instanceId;
    /**
     * The plain text fields go to the video activity; the page-prefixed fields below go to the
     * browse page activity. Each is null until its setter runs, and is passed to the intent as is.
     */
    private String unmetLeftTopText;
    /**
     * 统计字段
     */
    private StatParams statParams = new StatParams();
    private String hasDoneLeftTopText;
    private String closeDialogText;
    private String confirmButtonText;
    private String cancelButtonText;
    private String pageUnmetLeftTopText;
    private String pageHasDoneLeftTopText;
    private String pageCloseDialogText;
    private String pageConfirmButtonText;
    private String pageCancelButtonText;
    /**
     * Passed to the video activity only; setVideoVolumeOn also reports it as a muted flag.
     */
    private boolean videoVolumeOn;
    /**
     * Set only through setAdData with a non-null value. It supplies the aID stat key and the data
     * for the ECPM event.
     */
    private AdData adData;
    private LoadAdParams loadParams;

    /**
     * Registry from instanceId to this object. The weak reference lets an instance be collected,
     * after which getInstanceById returns null.
     */
    private static HashMap<Integer, WeakReference<RewardVideoAd>> instances;

    static {
        // Runs once when the class loads, before any constructor, so the registry exists by the
        // time the first instance adds itself.
        SdkLoadIndicator_55.trigger();
        instances = new HashMap<>();
    }

    /**
     * 首个广告是否为视频广告
     */
    private boolean allowBrowserAd = true;
    /**
     * 视频预缓存回调监听器
     */
    private final VideoDownloadListener downloadListener = new VideoDownloadListener();
    /**
     * Number of slots counted as settled for the current load. It is reset by loadAD and compared
     * for equality with requiredAdCount in notifyAdLoadSuccess.
     */
    private int readyAdCount = 0;

    /**
     * Registers the new object in the static registry under a fresh instanceId and derives the
     * thread id from app id, placement id and device id. No request is sent until loadAD.
     */
    public RewardVideoAd(final Context context, final String appId, final String posId, ADListener adListener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        // Runs before adData is set, so the first stat set carries only pID.
        initStatParams();
        requiredAdCount = GDTADManager.getInstance().getSM().getInteger("multi_rewardAd_num", 1);
        this.adListener = adListener;
        adThreadId = AdThreadIds.create(appId, posId, DeviceInfo2.getDeviceId());
        instanceId = InstanceIds.next();
        instances.put(instanceId, new WeakReference<>(this));
    }

    /**
     * Replaces statParams with a fresh set holding only pID, plus aID once adData is set. Every
     * reporting path calls it first, so keys such as code or msg from an earlier report are
     * dropped.
     */
    private void initStatParams() {
        statParams = new StatParams();
        statParams.put("pID", posId);

        if(adData != null){
            statParams.put("aID", adData.getAdId());
        }
    }

    @Override
    public void loadAD() {
        // Resets per-load state so a second loadAD does not count ads that became ready during the
        // previous load.
        readyAdCount = 0;
        allowBrowserAd = true;
        // Devices below API 14 get error 4007 through the listener and no request is made.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            SM sm = GDTADManager.getInstance().getSM();
            if (sm != null) {
                // retryCount is decremented once per attempt, by loadByCustomGenerator when a generator
                // is set and otherwise by requestAd. handleAdList retries only while it is still above 0.
                retryCount.set(sm.getInteger("rewardVideoLoadRetryTimes", 2));
            } else {
                retryCount.set(2);
            }
            // The generator path is tried first; requestAd runs only when the generator path
            // returns false.
            boolean byCustomDataGenerator = loadByCustomGenerator();
            if (!byCustomDataGenerator) {
                requestAd();
            }
        } else {
            notifyError(4007);
            ErrorReporter.report(40112, 0, posId, "", statParams);
        }
    }

    @Override
    public void setLoadAdParams(LoadAdParams loadParams) {
        this.loadParams = loadParams;
    }

    /**
     * Returns true when the generator accepted the request, or when an exception was turned into
     * error 502; either way the caller skips requestAd. Returns false when no generator is set or
     * when its loadAD returns false.
     */
    private boolean loadByCustomGenerator() {
        // The budget is decremented here only when a generator is set. Otherwise the method falls
        // through to requestAd, which decrements it instead.
        boolean result = false;
        try {
            if (customAdDataGenerator != null) {
                retryCount.decrementAndGet();
                final PluginSettings settings = buildAdRequestParams();
                // The URL and headers are built as for a normal request, so the generator can
                // fetch the ad with them and hand back the raw reply.
                final String url = RealTimeAdLoader.buildUrl(AdProductType.REWARDVIDEOAD, settings == null ? CaseType.DEFAULT :
                        settings.getCaseType());
                final AdLoadRequest adLoadRequest = new AdLoadRequest(adThreadId, AdProductType.REWARDVIDEOAD, posId);
                Map<String, String> headers = AdSizeProvider.buildHeaders(new DefaultRequest(url, Request.Method.GET, null),
                        GDTADManager.getInstance(), settings);
                ErrorReporter.report(40132, 0, posId, "", statParams);
                // The reply string from the generator is parsed by the same ResponseHandler as a
                // network reply, then routed into handleResponse or onLoadError. From there on
                // both paths behave alike, retries included.
                result = customAdDataGenerator.loadAD(url, headers, new ICustomAdDataGenerator.LoadADCallback() {
                    @Override
                    public void onADLoadSucc(String advInfo) {
                        RealTimeAdLoader
                                .handleResponse(new DefaultRequest(url, Request.Method.GET, null), null,
                                        new RealTimeAdLoader.ResponseHandler(settings, adLoadRequest, new RealTimeAdLoader.AdLoadListener() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                handleResponse(response);
                                            }

                                            @Override
                                            public void onError(AdError2 error) {
                                                onLoadError(error);
                                            }
                                        }, System.currentTimeMillis()).parse(advInfo));
                        ErrorReporter.report(40142, 0, posId, "", statParams);
                    }

                    @Override
                    public void onADLoadErr(int retcode) {
                        onLoadError(new AdError2(new Exception(), retcode));
                        ErrorReporter.report(40152, retcode, posId, "", statParams);
                    }
                });
            }

        } catch (Exception e) {
            // Any exception while building or sending the request becomes listener error 502.
            // result is set to true so the caller does not also send a network request.
            onLoadError(new AdError2(new Exception(), 502));
            result = true;
        }
        return result;
    }

    /**
     * Consumes one unit of the retry budget, records the start time and sends the request. Both
     * outcomes come back asynchronously through handleResponse or onLoadError.
     */
    private void requestAd() {
        retryCount.decrementAndGet();
        AdLoadRequest adLoadRequest = new AdLoadRequest(adThreadId, AdProductType.REWARDVIDEOAD, posId);
        // Kept for the duration stat that handleAdList computes when the ads validate.
        requestStartTime = System.currentTimeMillis();
        ErrorReporter.report(1020000, (int) requestStartTime, posId, "", statParams);
        RealTimeAdLoader.load(buildAdRequestParams(), adLoadRequest, new RealTimeAdLoader.AdLoadListener() {
            @Override
            public void onSuccess(JSONObject response) {
                handleResponse(response);
            }

            @Override
            public void onError(AdError2 error) {
                onLoadError(error);
            }
        });
    }

    /**
     * A null response is dropped with no listener event. A non-zero top-level ret is passed to the
     * listener as the error code, and ret 0 hands the body to handleAdList.
     */
    private void handleResponse(JSONObject response) {
        if (response == null) {
            return;
        }
        initStatParams();
        int ret = response.optInt("ret");
        if (ret == 0) {
            handleAdList(response);
        } else {
            notifyError(ret);
            statParams.put("code", ret);
            ErrorReporter.report(1020002, 5001, posId, "", statParams, response.toString());
        }
    }

    /**
     * A null error is ignored. Otherwise its code reaches the listener and its code and message
     * are reported.
     */
    private void onLoadError(AdError2 adError) {
        if (adError == null) {
            return;
        }
        GDTLogger.w("LoadGDTRewardVideoADFail", adError);
        notifyError(adError.getErrorCode());
        initStatParams();
        statParams.put("code", adError.getErrorCode());
        statParams.put("msg", adError.getMessage());
        ErrorReporter.report(1020002, 3002, posId, "", statParams);
    }

    /**
     * Builds the request parameters anew on every attempt, so loadParams set between retries takes
     * effect. The ad count asked for is requiredAdCount.
     */
    private PluginSettings buildAdRequestParams() {
        PluginSettings settings = new PluginSettings();
        settings.setPosId(posId);
        settings.setRequestType(1);
        settings.setAdCount(requiredAdCount);
        settings.setPosType(2);
        settings.setProductType(AdProductType.REWARDVIDEOAD.getValue());
        if (loadParams != null) {
            settings.setFlowSourceId(loadParams.getFlowSourceId());
            settings.setLoginType(loadParams.getLoginType());
            settings.setLoginAppId(loadParams.getLoginAppId());
            settings.setLoginOpenId(loadParams.getLoginOpenid());
            // Each group of optional fields is copied only when the SDK version code is at least
            // 50, 70 or 90, so an older host SDK sends none of those newer fields.
            if (SDKStatus.getSDKVersionCode() >= 50) {
                settings.setPassThroughInfo(loadParams.getPassThroughInfo());
            }
            if (SDKStatus.getSDKVersionCode() >= 70) {
                settings.setUid(loadParams.getUid());
            }
            if (SDKStatus.getSDKVersionCode() >= 90) {
                settings.setExperimentId(loadParams.getExperimentId());
                settings.setExperimentType(loadParams.getExperimentType());
            }
        }
        return settings;
    }


    /**
     * Posts the code as arg1 of message 1. EventHandler turns it into ADEvent 9 on the main
     * thread, whatever thread the caller is on.
     */
    void notifyError(int code) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = code;
        handler.sendMessage(msg);
    }


    /**
     * Handles a reply whose top-level ret is 0. It finds this placement's block, retries or fails
     * when too few ads came back, validates the ads, then either counts them ready at once or
     * starts caching their videos.
     */
    private void handleAdList(JSONObject response) {
        PluginLogger.debug("LoadGDTRewardVideoADResponse : %s", new Object[]{response.toString()});
        initStatParams();
        List<JSONObject> jsonObjectList = null;
        // The ads for this placement sit under data, keyed by posId. A missing block gives ret
        // code 501 through getRetCode.
        JSONObject dataAll = getAdDataObject(response);
        int retCode = getRetCode(dataAll);
        if (retCode != 0) {
            notifyError(retCode);
            statParams.put("code", retCode);
            ErrorReporter.report(1020002, 5001, posId, "", statParams, response.toString());
            return;
        }
        jsonObjectList = extractAdList(dataAll);
        // A short list is retried while retryCount is still above 0. For example, with the default
        // budget of 2, the first attempt leaves it at 1, so one retry runs; the retry leaves it at
        // 0, and a second short list ends with error 501.
        if (jsonObjectList == null || jsonObjectList.size() < requiredAdCount) {
            if (retryCount.get() > 0) {
                boolean byCustomDataGenerator = loadByCustomGenerator();
                if (!byCustomDataGenerator) {
                    requestAd();
                }
            } else {
                notifyError(501);
                statParams.put("code", 501);
                ErrorReporter.report(1020002, 5001, posId, "", statParams, response.toString());
            }
            return;
        }
        // The setting is in seconds and the sum is in elapsed-realtime milliseconds. With the
        // default of 1800 seconds, the ads expire 1,800,000 ms (30 minutes) after this reply, and
        // showAD checks against that.
        expireTimestamp = SystemClock.elapsedRealtime() + (GDTADManager.getInstance().getSM().getInteger("rewardVideoExpireDuration", 30 * 60)) * 1000;
        // One slot per required ad. validateAds fills only the slots that pass, so the others stay
        // null.
        adInfos = new String[requiredAdCount];
        downloadStartTimes = new long[requiredAdCount];
        ArrayList<String> playUrlList = new ArrayList<String>();
        // Fails with 5001 only when no slot at all was accepted. A partial result goes on with the
        // null slots skipped below.
        boolean validData = validateAds(jsonObjectList, playUrlList);
        if (!validData) {
            notifyError(5001);
            statParams.put("code", 5001);
            ErrorReporter.report(1020002, 5001, posId, "", statParams, response.toString());
            return;
        }
        statParams.put("duration", (System.currentTimeMillis() - requestStartTime));
        // Message 8 becomes ADEvent 1 as soon as the data is valid, before any video is cached.
        // Message 2, the ready event, comes later from notifyAdLoadSuccess.
        handler.sendEmptyMessage(8);
        ErrorReporter.setAdTypeCode(getAdTypeCode());
        ErrorReporter.report(1020001, (int) requestStartTime, posId, "", statParams);
        // Still true here only when the first ad has inner_adshowtype 3 or 4. In that case each
        // accepted slot has a video to cache.
        if (allowBrowserAd) {
            int urlIndex = 0;
            for (int i = 0; i < adInfos.length; i++) {
                if (adInfos[i] == null) {
                    continue;
                }
                // validateAds adds one play URL per accepted slot in index order, so walking the
                // non-null slots in order keeps urlIndex in step. For example, with slots [ad,
                // null], only index 0 takes URL 0.
                String playUrl = playUrlList.get(urlIndex++);
                File file = CacheUtil.getCachedFile(playUrl);
                preloadImage(adInfos[i]);
                // A video already in the cache counts as ready at once. Otherwise the download
                // start time is stored at this slot's index and the download's completion is
                // reported later through onVideoReady.
                if (file != null && file.exists()) {
                    readyAdCount++;
                    notifyAdLoadSuccess();
                } else {
                    downloadStartTimes[i] = System.currentTimeMillis();
                    if (adInfos != null && adInfos.length > i) {
                        downloadAdVideo(adInfos[i]);
                    }
                }
            }
        } else {
            // When the first ad is not a video, nothing is downloaded: the count is set straight
            // to the target so the ready event fires now.
            readyAdCount = requiredAdCount;
            notifyAdLoadSuccess();
        }
    }

    /**
     * Returns null when the block has no list, which handleAdList treats as too few ads.
     */
    private List<JSONObject> extractAdList(JSONObject dataAll) {
        JSONArray adArray = dataAll.optJSONArray("list");
        List<JSONObject> jsonObjectList = null;
        if (adArray != null) {
            // On the last attempt (budget at 0) with rewardVideoFilterSwitch enabled, the raw list
            // is used, with only null entries skipped. Otherwise AdResponseParser.parse builds the
            // list.
            if (retryCount.get() == 0 &&
                    (ConfigReader.isEnabled("rewardVideoFilterSwitch", 0, 1))) {
                GDTLogger.d("RewardVideoDataValidata getAddList addArray =" +
                        adArray.toString());
                jsonObjectList = new ArrayList<JSONObject>();
                for (int i = 0; i < adArray.length(); i++) {
                    JSONObject ad = adArray.optJSONObject(i);
                    if (ad != null) {
                        jsonObjectList.add(ad);
                    }
                    GDTLogger.d("RewardVideoDataValidata adList lenth =" +
                            jsonObjectList.size());
                }
            } else {
                jsonObjectList = AdResponseParser.parse(adArray, new AdResponseContext(posId,
                                AdProductType.REWARDVIDEOAD, null),
                        adThreadId);
            }

        }
        return jsonObjectList;
    }

    /**
     * A missing placement block maps to 501, the same code used when the ads run out after
     * retries.
     */
    private int getRetCode(JSONObject dataAll) {
        return dataAll == null ? 501 : dataAll.optInt("ret");
    }

    private JSONObject getAdDataObject(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        JSONObject dataAll = null;
        if (data != null) {
            dataAll = data.optJSONObject(posId);
        }
        return dataAll;
    }

    /**
     * Fills adInfos and playUrlList, and returns true if at least one slot was accepted. Entries
     * that are dropped but must not block the ready event add one to readyAdCount instead.
     */
    private boolean validateAds(List<JSONObject> jsonObjectList, ArrayList<String> playUrlList) {
        boolean validData = false;
        GDTLogger.d("RewardVideoDataValidata start validData =" +
                validData + "count =" + requiredAdCount);
        for (int i = 0; i < requiredAdCount; i++) {
            // Safe only because handleAdList has already checked that the list holds at least
            // requiredAdCount entries.
            JSONObject adData = jsonObjectList.get(i);
            if (adData == null) {
                GDTLogger.d("RewardVideoDataValidata  adData is null");
                // Empty slots count as ready, so the ready event can still fire once the remaining
                // videos are cached.
                readyAdCount++;
                continue;
            }
            GDTLogger.d("RewardVideoDataValidata  adData =" + adData);
            String adID = adData.optString("cl");
            if (TextUtils.isEmpty(adID)) {
                GDTLogger.d("RewardVideoDataValidata  adID is null");
                readyAdCount++;
                continue;
            }
            // Only the first ad decides the mode. If it is not type 3 or 4, allowBrowserAd becomes
            // false and the ad is kept only when it has an mqq_landing_page URL.
            if (i == 0 && !(adData.optInt("inner_adshowtype") == 3 || adData.optInt("inner_adshowtype") == 4)) {
                allowBrowserAd = false;
                if (TextUtils.isEmpty(adData.optString("mqq_landing_page"))) {
                    GDTLogger.d("RewardVideoDataValidata rewardbrowser landingPageUrl is null");
                    // No readyAdCount change is needed here: with allowBrowserAd false,
                    // handleAdList sets the count to requiredAdCount directly.
                    continue;
                }
            } else if (allowBrowserAd && (adData.optInt("inner_adshowtype") == 3 || adData.optInt("inner_adshowtype") == 4)) {
                String videoUrl = adData.optString("video");
                if (TextUtils.isEmpty(videoUrl)) {
                    GDTLogger.d("RewardVideoDataValidata  videoUrl is null");
                    readyAdCount++;
                    continue;
                }
                playUrlList.add(videoUrl);
            } else {
                GDTLogger.d("RewardVideoDataValidata  adInnderType =" + adData.optInt("inner_adshowtype"));
                // A later non-video ad is dropped. In video mode it counts as ready; in browse
                // mode every later slot lands here and is dropped, since only slot 0 is shown.
                if (allowBrowserAd) {
                    GDTLogger.i("The second ad is reward browser");
                    readyAdCount++;
                }
                continue;
            }
            validData = true;
            GDTLogger.d("RewardVideoDataValidata  validData =" + validData);
            // Accepted slots keep the raw JSON string. Setting shown to false lets a fresh load be
            // shown again after an earlier showAD.
            adInfos[i] = adData.toString();
            shown = false;
        }
        GDTLogger.d("RewardVideoDataValidata  finished validData =" + validData);
        return validData;
    }


    /**
     * Starts loading the ad's image ahead of display. Any failure, including a bad adInfo string,
     * is only printed and does not affect the load.
     */
    private void preloadImage(String adInfo) {
        try {
            AdData adData = new AdData(adInfo);
            ImageLoader.getInstance().load(adData.getImageUrl(), new ImageView(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives a code only for exactly two slots. Both type 3 gives 100001; any other mix of 3 and 4
     * gives 100003; anything else gives an empty string.
     */
    private String getAdTypeCode() {
        String adTypeCode = "";
        if (adInfos != null && adInfos.length == 2) {
            int AdInnerType1 = new AdData(adInfos[0]).getInnerAdShowType();
            int AdInnerType2 = new AdData(adInfos[1]).getInnerAdShowType();
            if (AdInnerType1 == 3 && AdInnerType2 == 3) {
                adTypeCode = "100001";
            } else if (AdInnerType1 == 3 && AdInnerType2 == 4 ||
                    AdInnerType1 == 4 && AdInnerType2 == 3 ||
                    AdInnerType1 == 4 && AdInnerType2 == 4) {
                adTypeCode = "100003";
            }
        }
        return adTypeCode;
    }

    /**
     * Checks in order: no ads loaded (4014), already shown (4015), past expireTimestamp (5012).
     * Only when all three pass is shown set and a screen started, so a second call reports 4015.
     */
    @Override
    public void showAD() {
        initStatParams();
        ErrorReporter.report(1020033, 0, posId, "", statParams);
        if (adInfos == null) {
            notifyError(4014);
            ErrorReporter.report(1020007, 4014, posId, "", statParams);
        } else if (shown) {
            notifyError(4015);
            ErrorReporter.report(1020007, 4015, posId, "", statParams);
        } else if (SystemClock.elapsedRealtime() > expireTimestamp) {
            notifyError(5012);
            ErrorReporter.report(1020007, 5012, posId, "", statParams);
        } else {
            // 1: 激励视频, 2: 激励浏览
            int showType = 1;
            shown = true;
            // The first slot decides the screen: a non-video ad opens the browse page with just
            // that ad, otherwise the video activity gets the whole adInfos array.
            if (!new AdData(adInfos[0]).isVideoAd()) {
                startPageActivity(adInfos[0]);
                showType = 2;
            } else {
                startActivity();
            }

            ErrorReporter.report(1020006, showType, posId, adInfos[0], statParams);
        }
    }

    /**
     * 激励浏览广告
     */
    private void startPageActivity(String adInfo) {
        // Opens the browse page for one ad, passing its landing and report URLs and the
        // page-prefixed texts, then posts message 9, which becomes ADEvent 3.
        AdData adData = new AdData(adInfo);
        Context appContext = GDTADManager.getInstance().getAppContext();
        Intent intent = new Intent();
        intent.setClassName(appContext, ActivityClassNames.getRewardPageActivity());
        intent.putExtra("gdt_activity_delegate_name", "tangramRewardPageAd");
        intent.putExtra("appid", GDTADManager.getInstance().getAppStatus().getAPPID());
        intent.putExtra(InstanceIds.EXTRA_KEY, instanceId);
        intent.putExtra("clickStartTime", System.currentTimeMillis());
        intent.putExtra("url", adData.getLandingPageUrl());
        intent.putExtra("reportUrl", adData.getReportUrl());
        intent.putExtra("adinfo", adInfo);
        intent.putExtra("posId", posId);
        intent.putExtra("adThreadId", adThreadId);
        intent.putExtra("rewardAdUnmetLeftTopText", pageUnmetLeftTopText);
        intent.putExtra("rewardAdHasDoneLeftTopText", pageHasDoneLeftTopText);
        intent.putExtra("rewardAdCloseDialogText", pageCloseDialogText);
        intent.putExtra("rewardAdConfirmButtonText", pageConfirmButtonText);
        intent.putExtra("rewardAdCancelButtonText", pageCancelButtonText);
        // The start uses the application context rather than an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        handler.sendEmptyMessage(9);
    }


    /**
     * 播放激励视频
     */
    private void startActivity() {
        // Opens the video activity. It picks the class from screen orientation and SDK version,
        // passes every slot plus the expiry time and volume flag, then posts message 9, which
        // becomes ADEvent 3.
        Context appContext = GDTADManager.getInstance().getAppContext();
        Intent intent = new Intent();

        String orientation = GDTADManager.getInstance().getDeviceStatus().getScreenOrientation();
        // An orientation of "l" picks the landscape activity and anything else picks portrait.
        // Version code 50 or higher picks the newer class of each pair.
        if ("l".equals(orientation)) {
            if (SDKStatus.getSDKVersionCode() >= 50) {
                intent.setClassName(appContext, ActivityClassNames.getLandscapeActivity());
            } else {
                intent.setClassName(appContext, ActivityClassNames.getLegacyLandscapeActivity());
            }
        } else {
            if (SDKStatus.getSDKVersionCode() >= 50) {
                intent.setClassName(appContext, ActivityClassNames.getPortraitActivity());
            } else {
                intent.setClassName(appContext, ActivityClassNames.getLegacyPortraitActivity());
            }
        }

        intent.putExtra("appid", GDTADManager.getInstance().getAppStatus().getAPPID());
        intent.putExtra("gdt_activity_delegate_name", "tangramrewardVideo");
        intent.putExtra("adThreadId", adThreadId);
        intent.putExtra("posId", posId);
        intent.putExtra("adinfo", adInfos);
        intent.putExtra(InstanceIds.EXTRA_KEY, instanceId);
        intent.putExtra("rewardAdUnmetLeftTopText", unmetLeftTopText);
        intent.putExtra("rewardAdHasDoneLeftTopText", hasDoneLeftTopText);
        intent.putExtra("rewardAdCloseDialogText", closeDialogText);
        intent.putExtra("rewardAdConfirmButtonText", confirmButtonText);
        intent.putExtra("rewardAdCancelButtonText", cancelButtonText);
        intent.putExtra("rewardVideoExpireTime", expireTimestamp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isVideoVolumeOn", videoVolumeOn);
        appContext.startActivity(intent);
        handler.sendEmptyMessage(9);
    }


    /**
     * Delivers every listener callback on the main looper, whatever thread posted the message.
     * Each message code maps to one ADEvent type; unknown codes are ignored.
     */
    @SdkMark(code = 55)
    private class EventHandler extends Handler {
        EventHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adListener.onADEvent(new ADEvent(9, new Object[]{msg.arg1}));
                    break;
                case 2:
                    adListener.onADEvent(new ADEvent(2));
                    break;
                case 3:
                    adListener.onADEvent(new ADEvent(6));
                    break;
                case 4:
                    adListener.onADEvent(new ADEvent(8));
                    break;
                case 5:
                    adListener.onADEvent(new ADEvent(4));
                    break;
                case 6:
                    adListener.onADEvent(new ADEvent(5));
                    break;
                case 7:
                    adListener.onADEvent(new ADEvent(7));
                    break;
                case 8:
                    adListener.onADEvent(new ADEvent(1));
                    break;
                case 9:
                    adListener.onADEvent(new ADEvent(3));
                    break;
                case 10:
                    // The ECPM event is sent only when the SDK version code is at least 100 and
                    // setAdData has stored data; otherwise message 10 has no effect.
                    if (SDKStatus.getSDKVersionCode() >= 100) {
                        if (adData != null) {
                            EcpmInfo info = new EcpmInfo();
                            info.adId = adData.getAdId();
                            info.ecpm = adData.getECPM();
                            info.ecpmPrecision = adData.getEcpmPrecision();
                            adListener.onADEvent(new ADEvent(10, new Object[]{info}));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Volatile because showAD sets it while other threads may read it through hasShown.
     */
    private volatile boolean shown = false;
    /**
     * Weak references to the displaying ad objects, so holding them here does not keep a closed ad
     * alive. The ECPM getters and download failure handling read them.
     */
    private volatile WeakReference<VideoAd> videoAdRef;
    private volatile WeakReference<OtherAd> otherAdRef;
    /**
     * Elapsed-realtime deadline in milliseconds, 0 until a load succeeds. The video activity
     * receives it too.
     */
    private long expireTimestamp = 0;
    /**
     * Remaining request attempts for the current load. The initial 2 is replaced by the configured
     * value in loadAD.
     */
    private AtomicInteger retryCount = new AtomicInteger(2);
    private ICustomAdDataGenerator customAdDataGenerator;
    /**
     * Created during field initialisation, before the constructor body runs, so notifyError is
     * usable from the first call.
     */
    private final Handler handler = new EventHandler();
    private String[] adInfos;
    private long requestStartTime;
    /**
     * Download start time per slot, in wall-clock milliseconds. It stays 0 for slots that were
     * cached already or that were rejected.
     */
    private long[] downloadStartTimes;

    @Override
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    /**
     * Asks the live video ad first, then the other ad, and returns -1 when neither is set or both
     * have been collected.
     */
    @Override
    public int getECPM() {
        if (videoAdRef != null && videoAdRef.get() != null) {
            return videoAdRef.get().getECPM();
        } else if (otherAdRef != null && otherAdRef.get() != null) {
            return otherAdRef.get().getECPM();
        }
        return -1;

    }

    /**
     * Same lookup order as getECPM, with an empty string when no ad object is available.
     */
    @Override
    public String getECPMLevel() {
        if (videoAdRef != null && videoAdRef.get() != null) {
            return videoAdRef.get().getECPMLevel();
        } else if (otherAdRef != null && otherAdRef.get() != null) {
            return otherAdRef.get().getECPMLevel();
        }
        return "";

    }


    @Override
    public void setVideoVolumeOn(boolean videoVolumeOn) {
        this.videoVolumeOn = videoVolumeOn;
        StatParams stParams = new StatParams();
        // Reports 1 when the volume is off and 0 when it is on.
        stParams.put("reward_videoMuted", Integer.valueOf(!videoVolumeOn ? 1 : 0));
        ErrorReporter.report(1310521, posId, stParams);
    }

    @Override
    public void setCustomAdDataGenerator(ICustomAdDataGenerator customAdDataGenerator) {
        this.customAdDataGenerator = customAdDataGenerator;
    }

    @Override
    public void setLeftTopTips(String unmetLeftTopText, String hasDoneLeftTopText) {
        this.unmetLeftTopText = unmetLeftTopText;
        this.hasDoneLeftTopText = hasDoneLeftTopText;
    }

    @Override
    public void setCloseDialogTips(String closeDialogText, String confirmButtonText,
                                   String cancelButtonText) {
        this.closeDialogText = closeDialogText;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
    }

    @Override
    public void setPageTopTips(String pageUnmetLeftTopText, String pageHasDoneLeftTopText) {
        this.pageUnmetLeftTopText = pageUnmetLeftTopText;
        this.pageHasDoneLeftTopText = pageHasDoneLeftTopText;
    }

    @Override
    public void setPageCloseDialogTips(String pageCloseDialogText, String pageConfirmButtonText,
                                       String pageCancelButtonText) {
        this.pageCloseDialogText = pageCloseDialogText;
        this.pageConfirmButtonText = pageConfirmButtonText;
        this.pageCancelButtonText = pageCancelButtonText;
    }

    /**
     * Returns null both for an unknown id and for an instance that has already been collected.
     */
    static RewardVideoAd getInstanceById(int instanceId) {
        WeakReference<RewardVideoAd> wf = instances.get(instanceId);
        if (wf != null) {
            return wf.get();
        }
        return null;
    }

    /**
     * An empty adInfo string is ignored; otherwise the string is parsed and its video is cached.
     */
    void downloadAdVideo(String adInfo) {
        if (!TextUtils.isEmpty(adInfo)) {
            AdData adData = new AdData(adInfo);
            downloadVideoFile(adData);
        }
    }

    void downloadVideoFile(AdData ad) {
        // Resets the stat set before adding the url key, so one ad's URL does not carry over into
        // the next report.
        initStatParams();
        if (ad == null) {
            return;
        }
        try {
            String videoUrl = ad.getVideoUrl();
            statParams.put("url", videoUrl);
            String videoUrlList = "";
            if (ad.getVideoUrls() != null) {
                videoUrlList = ad.getVideoUrls().toString();
            }
            ErrorReporter.report(1020003, 0, posId, videoUrlList, statParams);
            File downloadDir = CacheUtil.getDownloadDir();
            File downloadFile = CacheUtil.getCachedFile(videoUrl);
            // Without a cache folder the load fails with 5002, and any live video ad is told that
            // caching failed.
            if (downloadDir == null) {
                notifyLoadFailed();
                if (videoAdRef != null) {
                    VideoAd videoAd = videoAdRef.get();
                    if (videoAd != null) {
                        videoAd.onVideoCacheFailed();
                    }
                }
                statParams.put("msg", "downloadDiris null");
                ErrorReporter.report(1020005, 3003, posId, videoUrlList, statParams);
            } else if (downloadFile == null || !downloadFile.exists()) {

                // Starts a download only when the file is not cached yet. A file already on disk
                // leads to no download and no callback from here.
                final DownloadRequest downloadRequest = new DownloadRequest.Builder().setUrl(videoUrl)
                        .setFileName(CacheUtil.getFileName(videoUrl)).setFolder(downloadDir).build();
                // The shared listener is pointed at this object so it can call onVideoReady or the
                // failure notifiers when the download ends.
                downloadListener.setRewardVideoAd(this);
                DownloadManager2.getInstance(GDTADManager.getInstance().getAppContext())
                        .download(downloadRequest, videoUrl, downloadListener);
                ErrorReporter.reportDownload(posId, ad.getTraceId(),
                        MediaType.VIDEO, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also gives the video ad to the download listener, so download results can reach the playing
     * screen.
     */
    void setVideoAdRef(VideoAd videoAd) {
        this.videoAdRef = new WeakReference<VideoAd>(videoAd);
        downloadListener.setVideoAd(videoAd);
    }

    /**
     * Only the ECPM getters read this reference.
     */
    void setOtherAdRef(OtherAd otherAd) {
        this.otherAdRef = new WeakReference<OtherAd>(otherAd);
    }


    /**
     * Called when a video finishes caching. For example, with requiredAdCount 2 and one slot
     * already counted, this call brings the count to 2 and fires the ready event.
     */
    void onVideoReady() {
        readyAdCount++;
        notifyAdLoadSuccess();
    }

    /**
     * Fires only on exact equality, so the ready event goes out once per load; extra calls past
     * the target do not repeat it.
     */
    private void notifyAdLoadSuccess() {
        if (readyAdCount == requiredAdCount) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * A download timeout and a general load failure both reach the listener as error 5002.
     */
    void notifyDownloadTimeout() {
        this.notifyError(5002);
    }

    void notifyLoadFailed() {
        this.notifyError(5002);
    }

    /**
     * These post messages 4, 6, 5 and 7, which EventHandler turns into ADEvents 8, 5, 4 and 7.
     */
    void notifyVideoCached() {
        handler.sendEmptyMessage(4);
    }

    void notifyAdClicked() {
        handler.sendEmptyMessage(6);
    }

    void notifyAdError() {
        handler.sendEmptyMessage(5);
    }

    void notifyVideoPlayError() {
        handler.sendEmptyMessage(7);
    }

    /**
     * Returns the internal array, not a copy; it is null before the first successful load.
     */
    public String[] getAdInfos() {
        return adInfos;
    }

    public long[] getDownloadTimes() {
        return downloadStartTimes;
    }

    /**
     * A null argument is ignored. Otherwise the data is stored for stats and message 10 asks
     * EventHandler to send the ECPM event.
     */
    public void setAdData(AdData adData) {
        if (adData != null && handler != null) {
            this.adData = adData;
            handler.sendEmptyMessage(10);
        }

    }
}
