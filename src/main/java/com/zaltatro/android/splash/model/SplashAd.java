/*
 * Models one splash ad as a mutable bean, built from JSON by SplashJsonCodec through parse,
 * together with the checks that decide whether it may be shown and for how long. getMediaType
 * classifies the ad from adCate and the image URL, and checkFilesExist uses that class to demand
 * the needed files in StoragePaths.splashSlashDir. isAvailable combines the file check with a
 * non-empty resource URL and the ignoreSplash flag. The ignore…OnSmallScreen methods only set
 * ignoreSplash on screens 512 wide or narrower, so they must run before isAvailable to affect it.
 * Nested types carry tracking URLs, landing and one-shot animation settings, and overlay images.
 */
package com.zaltatro.android.splash.model;

import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.ksplugin.horn.AdItem;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.splash.commission.encode.MediaRetrieverHelper;
import com.zaltatro.android.splash.data.SplashAdController;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 支持两种开屏显示方式： 1.通常的视频、图片；
 * 2.一次性动图；
 */

public class SplashAd implements AdItem {

    private int id;
    // 跳转链接
    private String redirect;
    // 开始终止时间
    private String startTime, endTime;

    /**
     * isGuaranteeAd is true only when adType equals "guarantee"; adType starts as null and
     * splashType as "boot".
     */
    private String splashType = "boot", adType;

    private String admaster = null;
    private String title, image;

    private int duration, showTimes, adCate;
    /**
     * Starts at -1; isSpecialType is true only for 5, and SplashDisplayRecord.fromAds copies this
     * value as the record's adFrom.
     */
    private int adCode = -1;
    // 广告权重
    private int weight = 0, tosvip = 1;
    // 语音播放
    private String voice;
    /**
     * SplashDisplayRecord.fromAds copies this as the record's timestamp, written as "ts".
     */
    private long timeStamp;
    /**
     * For media type 4 this image must also be cached in the splash directory before
     * checkFilesExist passes.
     */
    private String baseImage;
    /**
     * Read together with count and lastShowTime by isTodayShowable; fromAds copies it as the
     * record's count.
     */
    private int todayShowCount = 0;
    private long lastShowTime;
    private int count;
    // 是否是废开屏
    private boolean emptySplash;

    private TaobaoApi taobaoApi;
    // 跟踪URL
    private SplashTracker tracker;
    private DongfengMonitor dongfengMonitor;
    // 一次性展示图
    private OneShotAd oneShot;
    // 落地页
    private LandingConfig landingConfig;
    private String unifiedUrl;
    // 是否丢弃
    private boolean discard = false;

    /**
     * Set only through newInstance(boolean); every other instance keeps false.
     */
    private boolean adjust2Null = false;
    // 是否无条件忽略此条开屏
    private boolean ignoreSplash = false;

    private boolean preloaded = false;
    private boolean recentHaveSkip = false;
    private boolean recentHaveClick = false;

    private long recentDisplayTs;
    private long recentDisplayDuration;

    //小组件广告
    private boolean widget = false;

    /**
     * Its positive durationMs overrides the configured duration in getDisplayDuration, but only
     * when the widget flag is set.
     */
    private MediaRetrieverHelper.MediaBaseInfo commission = null;

    private String fallbackImage;

    private boolean fromCache = false;    //是否为缓存数据

    /**
     * isSingleShow is true only for mode 1; the default 0 is not single.
     */
    private int showMode = 0;

    private List<SplashTag> tags = null;

    /**
     * resource.url must be non-empty for isAvailable, and resource.localVideo is filled lazily by
     * resolveLocalVideo.
     */
    public AdResource resource = new AdResource();
    private SplashAdController apmData;

    public static class SplashTag {
        public String name;
        public String value;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public boolean isWidget() {
        return widget;
    }

    public void setWidget(boolean widget) {
        this.widget = widget;
    }

    public MediaRetrieverHelper.MediaBaseInfo getCommission() {
        return commission;
    }

    public void setCommission(MediaRetrieverHelper.MediaBaseInfo commission) {
        this.commission = commission;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public boolean isRecentHaveSkip() {
        return recentHaveSkip;
    }

    public void setRecentHaveSkip(boolean recentHaveSkip) {
        this.recentHaveSkip = recentHaveSkip;
    }

    public boolean isRecentHaveClick() {
        return recentHaveClick;
    }

    public void setRecentHaveClick(boolean recentHaveClick) {
        this.recentHaveClick = recentHaveClick;
    }

    public boolean isAdjust2Null() {
        return adjust2Null;
    }

    public long getRecentDisplayTs() {
        return recentDisplayTs;
    }

    public void setRecentDisplayTs(long recentDisplayTs) {
        this.recentDisplayTs = recentDisplayTs;
    }

    public long getRecentDisplayDuration() {
        return recentDisplayDuration;
    }

    public void setRecentDisplayDuration(long recentDisplayDuration) {
        this.recentDisplayDuration = recentDisplayDuration;
    }

    public String getBaseImage() {
        return baseImage;
    }

    public void setBaseImage(String baseImage) {
        this.baseImage = baseImage;
    }

    /**
     * Needs both the widget flag and adCate 3, whereas isWidget reads the flag alone.
     */
    public boolean isWidgetAd() {
        return widget && adCate == 3;
    }

    // 1:普通图片 2:gif 3:mp4视频 4、5:一次性动图，0 表示无图片
    public int getMediaType() {

        // A null or empty image returns 0 before any string call, so the endsWith checks below
        // never see null.
        if (TextUtils.isEmpty(this.image)) {
            return 0;
        }

        int adType = 0;
        // adCate names the intended type, but 2 is accepted only for a GIF and 3 and 4 only for a
        // name ending in ".mp4" in any letter case; 1 and 5 are taken as given. Any other value
        // leaves 0 for the fallback below.
        switch (this.adCate) {
            case 1:
                adType = 1;
                break;
            case 2:
                if (isGifImage()) {
                    adType = 2;
                }
                break;
            case 3:
                if (image.toLowerCase().endsWith(".mp4")) {
                    adType = 3;
                }
                break;
            case 4:
                if (image.toLowerCase().endsWith(".mp4")) {
                    adType = 4;
                }
                break;
            case 5:
                adType = 5;
                break;
        }
        // Detection from the image alone never yields 0, 4 or 5. Example: adCate 3 with "a.jpg"
        // leaves 0 in the switch, is neither GIF nor ".mp4", and ends as 1; adCate 4 with "b.MP4"
        // gives 4 directly.
        if (adType == 0) {
            if (isGifImage()) {
                adType = 2;
            } else if (image.toLowerCase().endsWith(".mp4")) {
                adType = 3;
            } else {
                adType = 1;
            }
        }
        return adType;
    }

    /**
     * Created on the first call with the value 108 and reused afterwards.
     */
    public SplashAdController getApmData() {
        if (apmData == null) {
            apmData = new SplashAdController(108);
        }
        return apmData;
    }

    /**
     * Builds a placeholder with emptySplash set and every other field at its declared default.
     */
    public static SplashAd newInstance() {
        SplashAd emptySplash = new SplashAd();
        emptySplash.setEmptySplash(true);
        return emptySplash;
    }

    /**
     * The same placeholder, also recording adjust2Null.
     */
    public static SplashAd newInstance(boolean adjust2Null) {
        SplashAd emptySplash = new SplashAd();
        emptySplash.setEmptySplash(true);
        emptySplash.adjust2Null = adjust2Null;
        return emptySplash;
    }

    public boolean isEmptySplash() {
        return emptySplash;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public int getTodayShowCount() {
        return todayShowCount;
    }

    public void setTodayShowCount(int todayShowCount) {
        this.todayShowCount = todayShowCount;
    }

    private void setEmptySplash(boolean emptySplash) {
        this.emptySplash = emptySplash;
    }

    public boolean isGifImage() {
        return GifUtils.isGif(image);
    }

    /**
     * The file check runs last, so the disk is touched only when a resource URL is set and the ad
     * is not ignored.
     */
    public boolean isAvailable() {
        if (!hasResource() || isIgnoreSplash()) {
            return false;
        }

        if (!checkFilesExist()) {
            return false;
        }

        return true;
    }

    private boolean checkFilesExist() {
        // Only media types 4 and 5 need files on disk here; every other type returns true without
        // a check.
        int type = getMediaType();

        switch (type) {
            case 4:
            case 5:
                if (oneShot == null) {
                    return false;
                }

                // On SDK levels below LOLLIPOP (API 21) these two types are never available.
                if (DisplayUtils.getSdkInt() < Build.VERSION_CODES.LOLLIPOP) {
                    return false;
                }

                // A home-widgets shot needs its widget with both GIFs cached, and type 4 also
                // needs baseImage. Example: type 5 with both GIFs cached passes even without
                // baseImage.
                if (getOneShot().isHomeWidgets()) {
                    if (!getOneShot().hasWidget()) {
                        return false;
                    }
                    if (type == 4) {
                        return isResourceCached(baseImage) &&
                                isResourceCached(oneShot.getEntranceGif()) &&
                                isResourceCached(oneShot.getRepeatGif());
                    }
                    return isResourceCached(oneShot.getEntranceGif()) &&
                            isResourceCached(oneShot.getRepeatGif());

                } else {
                    // Any other position uses the single shotImage, plus baseImage for type 4.
                    if (type == 4) {
                        return isResourceCached(baseImage) &&
                                isResourceCached(oneShot.shotImage);
                    } else {
                        return isResourceCached(oneShot.shotImage);
                    }
                }
            default:
                break;
        }
        return true;
    }

    /**
     * The URL string itself, after SplashUtils.getOrEmpty, is used as the file name inside
     * StoragePaths.splashSlashDir.
     */
    private boolean isResourceCached(String url) {
        return isFileReady(StoragePaths.splashSlashDir, SplashUtils.getOrEmpty(url));
    }

    /**
     * A file counts as ready only if it exists and SplashUtils.isImageFileValid accepts its
     * absolute path.
     */
    private boolean isFileReady(String filePath, String fileName) {
        File staticFile = new LocalFile(filePath, fileName);
        return staticFile.exists()
                && SplashUtils.isImageFileValid(staticFile.getAbsolutePath());
    }

    public boolean hasNoTaobaoApi() {
        return taobaoApi == null;
    }

    public boolean hasVoice() {
        return !TextUtils.isEmpty(voice);
    }

    public boolean hasLocalVideo() {
        return !TextUtils.isEmpty(resource.localVideo);
    }

    private boolean hasResource() {
        return !TextUtils.isEmpty(resource.url);
    }

    public boolean isIgnoreSplash() {
        return ignoreSplash;
    }

    public void setIgnoreSplash(boolean ignoreSplash) {
        this.ignoreSplash = ignoreSplash;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public TaobaoApi getTaobaoApi() {
        return taobaoApi;
    }

    public void setTaobaoApi(TaobaoApi taobaoApi) {
        this.taobaoApi = taobaoApi;
    }

    /** The third-party exposure and click monitor of the ad (its "dongfeng_monitor"); null when it has none. */
    public DongfengMonitor getDongfengMonitor() {
        return dongfengMonitor;
    }

    public void setDongfengMonitor(DongfengMonitor dongfengMonitor) {
        this.dongfengMonitor = dongfengMonitor;
    }

    public SplashTracker getTracker() {
        return tracker;
    }

    public void setTracker(SplashTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Null when no tracker is set, otherwise its trackingCode, which may itself be null.
     */
    public String getTrackerId() {
        if (tracker == null) {
            return null;
        }
        return tracker.trackingCode;
    }

    /** The landing page of a video splash (media types 4 and 5), or null without one. */
    public LandingConfig getLandingConfig() {
        return landingConfig;
    }

    public void setLandingConfig(LandingConfig landingConfig) {
        this.landingConfig = landingConfig;
    }

    /** The picture the landing page shows; null without a landing page. */
    public String getLandingImageUrl() {
        return landingConfig == null ? null : landingConfig.imageUrl;
    }

    public OneShotAd getOneShot() {
        return oneShot;
    }

    public void setOneShot(OneShotAd oneShot) {
        this.oneShot = oneShot;
    }

    public String getUnifiedUrl() {
        return unifiedUrl;
    }

    public void setUnifiedUrl(String unifiedUrl) {
        this.unifiedUrl = unifiedUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSplashType() {
        return splashType;
    }

    public void setSplashType(String splashType) {
        this.splashType = splashType;
    }

    public boolean isGuaranteeAd() {
        return "guarantee".equals(adType);
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdmaster() {
        return admaster;
    }

    public void setAdmaster(String admaster) {
        this.admaster = admaster;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public int getAdCate() {
        return adCate;
    }

    public void setAdCate(int adCate) {
        this.adCate = adCate;
    }

    public int getAdCode() {
        return adCode;
    }

    public void setAdCode(int adCode) {
        this.adCode = adCode;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int getTosvip() {
        return tosvip;
    }

    public void setTosvip(int tosvip) {
        this.tosvip = tosvip;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    /**
     * With neither bound set the ad is always in time; with one or both set,
     * SplashUtils.isNowInRange decides.
     */
    public boolean isInShowTime() {
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
            if (DebugLog.isDebug) DebugLog.log("jdoe_splash", "canShowOnThisMoment for no specific time");
            return true;
        }

        if (SplashUtils.isNowInRange(startTime, endTime)) {
            if (DebugLog.isDebug)
                DebugLog.log("jdoe_splash", "canShowOnThisMoment between specific time");
            return true;
        }

        return false;
    }

    /**
     * Example: a width of 480 counts as small, exactly 512 also does, and 720 does not.
     */
    public static boolean isSmallScreen() {
        return DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) <= 512;
    }

    /**
     * 忽略掉屏幕过小时的gif开屏
     */
    public void ignoreGifOnSmallScreen() {
        // Only ever sets the flag; a larger screen leaves an earlier true in place.
        if (isGifImage() && isSmallScreen()) {
            setIgnoreSplash(true);
        }
    }

    /**
     * 忽略掉屏幕过小时已有本地缓存视频的开屏
     */
    public void ignoreCachedVideoOnSmallScreen() {
        // isLocalVideoReady runs first, so this may fill resource.localVideo as a side effect even
        // on a large screen.
        if (isLocalVideoReady() && isSmallScreen()) {
            setIgnoreSplash(true);
        }
    }

    /**
     * 忽略掉屏幕过小时的所有类型的VIDEO类型广告
     */
    public void ignoreVideoOnSmallScreen() {
        // Covers media types 3 and 4, the MP4 kinds in getMediaType; type 5 is not included.
        int mediaType = getMediaType();
        if ((mediaType == 3 || mediaType == 4) &&
                isSmallScreen()) {
            setIgnoreSplash(true);
        }
    }

    /**
     * 是否有本地缓存的视频
     */
    public boolean isLocalVideoReady() {
        resolveLocalVideo();
        return !TextUtils.isEmpty(resource.localVideo);
    }

    /**
     * Runs only when no local video is known and voice is set: voice, prefixed by
     * SplashUtils.getPrefixedUrl, is taken as the local path, stored when that file exists and
     * left null otherwise. A stored path is never rechecked.
     */
    public void resolveLocalVideo() {
        if (TextUtils.isEmpty(resource.localVideo) && !TextUtils.isEmpty(getVoice())) {
            String url = SplashUtils.getPrefixedUrl(getVoice());
            if (FileUtils2.isFileExist(url)) {
                resource.localVideo = url;
            } else {
                resource.localVideo = null;
            }
        }
    }

    /**
     * Accepts 3 to 60 inclusive; getDisplayDuration treats the value as seconds.
     */
    public boolean isDurationValid() {
        return getDuration() >= 3 && getDuration() <= 60;
    }

    @Override
    public String toString() {
        return "SplashV3{" +
                "taobaoApi=" + taobaoApi +
                ", tracker=" + tracker +
                ", oneShot=" + oneShot +
                ", unifiedUrl='" + unifiedUrl + '\'' +
                ", count=" + count +
                ", id=" + id +
                ", redirect='" + redirect + '\'' +
                ", start_time='" + startTime + '\'' +
                ", end_time='" + endTime + '\'' +
                ", adtype='" + adType + '\'' +
                ", splash_type='" + splashType + '\'' +
                ", admaster='" + admaster + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", duration=" + duration +
                ", show_times=" + showTimes +
                ", ad_cate=" + adCate +
                ", weight=" + weight +
                ", tosvip=" + tosvip +
                ", voice='" + voice + '\'' +
                ", timeStamp=" + timeStamp +
                ", baseImage='" + baseImage + '\'' +
                ", todayHaveShow=" + todayShowCount +
                ", lastShowTime=" + lastShowTime +
                ", isDiscard=" + discard +
                ", recentDisplayTs=" + recentDisplayTs +
                ", recentDisplayDuration=" + recentDisplayDuration +
                ", recentHaveSkip=" + recentHaveSkip +
                ", recentHaveClick=" + recentHaveClick +
                ", res=" + resource +
                ", emptySplash=" + emptySplash +
                ", adjust2Null=" + adjust2Null +
                ", ignoreSplash=" + ignoreSplash +
                ", splashApmData=" + apmData +
                '}';
    }

    /**
     * hasNoTaobaoApi is true while the ad holds no instance of this.
     */
    public static class TaobaoApi {
        public List<String> clickTrackingUrls, impressionTrackingUrls;

        @Override
        public String toString() {
            return "TaobaoApi{" +
                    "click_tracking_url=" + clickTrackingUrls +
                    ", impression_tracking_url=" + impressionTrackingUrls +
                    '}';
        }
    }

    /** The addresses a monitoring service is told of the ad's exposures and clicks at. */
    public static class DongfengMonitor {
        public List<String> exposeUrls;
        public List<String> clickUrls;
    }

    /**
     * getTrackerId reads trackingCode; toString prints only provider and the two URL lists.
     */
    public static class SplashTracker {
        public String vendorId;
        public String provider;
        public List<String> impressionUrls;
        public List<String> clickUrls;
        public String trackingCode;

        @Override
        public String toString() {
            return "Tracker{" +
                    "provider='" + provider + '\'' +
                    ", impression=" + impressionUrls +
                    ", click=" + clickUrls +
                    '}';
        }
    }

    /**
     * The page a video splash lands on when it ends: its picture, the picture of its chosen state,
     * and an optional extra picture with its icon.
     */
    public static class LandingConfig {
        public String imageUrl;
        public String selectedUrl;
        public String extraImageUrl;
        public String extraIconUrl;

        /**
         * True only when both the extra picture and its icon are non-empty.
         */
        public boolean hasExtraImages() {
            return !TextUtils.isEmpty(extraImageUrl) && !TextUtils.isEmpty(extraIconUrl);
        }

        public String getExtraImageUrl() {
            return extraImageUrl;
        }

        public String getExtraIconUrl() {
            return extraIconUrl;
        }
    }

    /**
     * position selects the variant: "home_widgets" makes checkFilesExist use the widget GIFs, any
     * other value uses shotImage.
     */
    public static class OneShotAd {

        public static class OneShotWidget {
            public int time;
            public String entranceGif;
            public String repeatGif;

            /**
             * Both GIFs must be non-empty for hasWidget to hold.
             */
            public boolean hasGifs() {
                return !TextUtils.isEmpty(entranceGif) && !TextUtils.isEmpty(repeatGif);
            }

            @Override
            public String toString() {
                return "Widget{" +
                        "time=" + time +
                        ", entrance_gif='" + entranceGif + '\'' +
                        ", repeat_gif='" + repeatGif + '\'' +
                        '}';
            }
        }

        public String position, jumpType, shotImage, clickUrl, unifiedUrl;
        /**
         * Starts at -1 until set.
         */
        public int sequence = -1;

        public OneShotWidget widget = null;

        @Override
        public String toString() {
            return "OneShot{" +
                    "shot='" + position + '\'' +
                    ", unifiedUrl='" + unifiedUrl + '\'' +
                    ", jumpType='" + jumpType + '\'' +
                    ", shotImage='" + shotImage + '\'' +
                    ", sequence=" + sequence +
                    '}';
        }

        public boolean isRadioBanner() {
            return "radio_banner".equals(position);
        }

        public boolean isHomeWidgets() {
            return "home_widgets".equals(position);
        }

        /**
         * Requires the "home_widgets" position as well as a widget with both GIFs, so a widget
         * under any other position is ignored.
         */
        public boolean hasWidget() {
            return isHomeWidgets() && widget != null && widget.hasGifs();
        }

        /**
         * Returns an empty string rather than null when hasWidget is false; getRepeatGif does the
         * same.
         */
        public String getEntranceGif() {
            return hasWidget() ? widget.entranceGif : "";
        }

        public String getRepeatGif() {
            return hasWidget() ? widget.repeatGif : "";
        }
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    // 小组件广告优先使用素材自身时长，其次为配置的展示时长，默认 3 秒
    public long getDisplayDuration() {
        // Example: a widget whose commission reports 8000 ms shows for 8000; otherwise duration 5
        // gives 5000, while 0 or 90 fall outside 3 to 60 and give the 3000 default.
        if (isWidget() && commission != null && commission.durationMs > 0) {
            return commission.durationMs;
        }

        if (isDurationValid()) {
            return getDuration() * 1000;
        } else {
            return 3000L;
        }
    }

    public boolean isTodayShowable() {
        // True only when count is at least 1, todayShowCount has reached count and lastShowTime
        // falls on today. Example: count 2 with two shows today gives true; one show today, or two
        // shows dated yesterday, gives false.
        return count >= 1 && count - getTodayShowCount() <= 0 && DateUtils.isToday(getLastShowTime());
    }

    public boolean isSpecialType() {
        return adCode == 5;
    }

    public boolean isSingleShow() {
        return showMode == 1;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public String getFallbackImage() {
        return fallbackImage;
    }

    public void setFallbackImage(String fallbackImage) {
        this.fallbackImage = fallbackImage;
    }

    public List<SplashTag> getTags() {
        return tags;
    }

    public void setTags(List<SplashTag> tags) {
        this.tags = tags;
    }

    /**
     * Decoding is delegated entirely to SplashJsonCodec.parseSplashInfo.
     */
    public static SplashAd parse(JSONObject json) {
       return SplashJsonCodec.parseSplashInfo(json);
    }

    /**
     * The images of an ad that is drawn over the page (its base image and the fallback image that
     * stands when the effect can't play), whether it is a widget and whether its fallback image is
     * warmed in the image cache ahead of time.
     */
    public static class EpcBean {
        public String baseImage;
        public String fallbackImage;
        public boolean widget;
        public boolean preload;

        public boolean isWidget() {
            return widget;
        }

        public boolean shouldPreload() {
            return preload;
        }

        /** Both a base and a fallback image are given. */
        public boolean isDualImage() {
            return baseImage != null && !baseImage.isEmpty() && fallbackImage != null && !fallbackImage.isEmpty();
        }

        public String getBaseImage() {
            return baseImage;
        }

        public String getFallbackImage() {
            return fallbackImage;
        }
    }

    /**
     * Null until setEpcBean is called.
     */
    private EpcBean epcBean;

    public EpcBean getEpcBean() {
        return epcBean;
    }

    public void setEpcBean(EpcBean epcBean) {
        this.epcBean = epcBean;
    }
}
