/*
 * Static helpers for the audio ad feature. shouldFilterAd is the main gate: it combines user and
 * playback state from isAudioAdAllowed, the daily show limit, the AudioAdConfig switches,
 * AdBlackList and AdSourceFilter, and filters the ad as soon as one rule says so. The daily count
 * lives in PreferenceManager2, raised by incrementDailyShowCount and read by isDailyLimitReached.
 * Video-ad support and the forbidden-radio set are each computed once per process under the class
 * lock, and the remaining helpers stamp an ad badge onto cover art, dim disabled views and report
 * play state.
 */
package com.zaltatro.framework.audioad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.player.core.cpu.CpuInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.audioad.config.AdConfig;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.filter.AdBlackList;
import com.zaltatro.framework.audioad.filter.AdSourceFilter;
import com.zaltatro.framework.musicfees.LocalMusicUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashSet;

public class AudioAdUtils {
    /**
     * Filled once from config by loadForbidRadioSet and never rebuilt, so config changes after the
     * first isForbidRadio call are not picked up.
     */
    private static HashSet<String> forbidRadioSet;
    private static Boolean videoAdSupported = null;

    public static boolean isVideoAdSupported() {
        // After the first computation the cached value is returned here without taking the lock.
        Boolean result = videoAdSupported;
        if (result != null) return result;
        synchronized (AudioAdUtils.class) {
            // Re-checked inside the lock because another thread may have finished the computation
            // while this one waited.
            if (videoAdSupported != null) return videoAdSupported;
            // 安卓5.0以下不支持
            videoAdSupported = Build.VERSION.SDK_INT >= 21 && !DeviceCapability.isLowEndDevice();
            // In debug builds the device details behind the decision are also written to the audio
            // ad log file, once per process.
            if (DebugLog.isDebug) {
                int cpuType = CpuInfo.getCpuType();
                //时间、手机型号、品牌、SDK
                String model = Build.MODEL;
                String brand = Build.BRAND;
                int version = Build.VERSION.SDK_INT;

                String memory = DisplayUtils.getTotalMemory(KGCommonApplication.getContext()) + "MB";
                String log =
                        "time:" + System.currentTimeMillis() + " memory:" + memory
                                + " sdk:" + version
                                + " model:" + model
                                + " brand:" + brand
                                + " cpuType:" + cpuType;
                FileUtils2.writeBytes(StoragePaths.audioAdLogFile, log.getBytes());
                DebugLog.log("AudioAdUtils", "isSupportVideoAd: log:" + log);
            }
        }
        return videoAdSupported;
    }

    /**
     * 是否有可用的音频广告
     */
    public static boolean isAudioAdAvailable() {
        // True when an ad is playing right now or AudioAdManager already holds a prepared one.
        return PlaybackServiceUtil.isPlayingAudioAd() ||
               AudioAdManager.getInstance().getPreparedAdInfo() != null;
    }

    /**
     * 获取当前播放音频的广告信息
     */
    public static SimpleAudioAdInfo getCurrentAudioAdInfo() {
        if (PlaybackServiceUtil.isPlayingAudioAd()) {
            KGMusicWrapper wrapper = PlaybackServiceUtil.getCurMusicWrapper();
            // Returns null when no ad is playing or the current wrapper is missing.
            return wrapper != null ? wrapper.getAudioAdInfo() : null;
        }
        return null;
    }


    public static void saveTargetUrl(String url) {
        // The preference is written only when the URL differs from the stored one.
        if (!TextUtils.equals(PreferenceManager2.getInstance().getAudioAdTargetUrl(), url)) {
            PreferenceManager2.getInstance().setAudioAdTargetUrl(url);
        }
    }

    public static void incrementDailyShowCount() {
        // Reads and rewrites the persisted count that isDailyLimitReached compares with
        // AudioAdConfig.getMaxDailyShowCount.
        PreferenceManager2.getInstance().setAudioAdDailyShowCount(
                PreferenceManager2.getInstance().getAudioAdDailyShowCount() + 1);
    }

    public static boolean isDailyLimitReached() {
        // With the default maximum of 10, the limit counts as reached from the tenth recorded show
        // on (10 >= 10).
        if (PreferenceManager2.getInstance().getAudioAdDailyShowCount() >= AudioAdConfig.getMaxDailyShowCount()) {
            if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager",
                    "filterRequestAudioAd getAudioAdCountDailyMaxShow:" +
                            PreferenceManager2.getInstance().getAudioAdDailyShowCount());
            return true;
        }
        return false;
    }

    public static void saveWebViewUserAgent(WebView webView) {
        if (webView != null && webView.getSettings() != null) {
            PreferenceManager2.getInstance().setWebViewUserAgent(webView.getSettings().getUserAgentString());
        }
    }

    public static boolean isAudioAdAllowed() {
        if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "isRequestAd:" + AdConfig.getInstance().isRequestAd() + "," +
                "audioAdTodayAlreadyPlayMaxCount:" + isDailyLimitReached() + "," +
                "isSuperVip:" + UserPrefs.isSuperVip() + "," +
                "isLBookVip:" + ListenBookVipUtils.isListenBookVip() + "," +
                "isSvModeOpen:" + PlayerSettings.isLongAudio() + "," +
                "isRuningMode:" + PlaybackServiceUtil.isRuningMode() + "," +
                "isRunnerRunning:" + PlaybackServiceUtil.isRunnerRunning() + "," +
                "isPlayChannelMusic:" + PlaybackServiceUtil.isPlayChannelMusic() + "," +
                "isPlayingGuessYouLikeChannel:" + MyMusicHelper.isMyMusicActive());
        // Every condition must hold to allow ads, and && stops at the first failure, though the
        // debug log above has already evaluated most of them. The last clause refuses ads only
        // when channel music is playing while MyMusicHelper reports My Music active.
        return AdConfig.getInstance().isRequestAd() &&
                //未达到单日最大播放数
                !isDailyLimitReached() &&
                //非超级 vip
                !UserPrefs.isSuperVip() &&
                //无长音频 vip
                !ListenBookVipUtils.isListenBookVip() &&
                !PlayerSettings.isLongAudio() &&
                !PlaybackServiceUtil.isRuningMode() &&
                !PlaybackServiceUtil.isRunnerRunning() &&
                !UserPrefs.isSpecialPlanEnabled() &&
                // 非电台的猜你喜欢
                (!PlaybackServiceUtil.isPlayChannelMusic() || !MyMusicHelper.isMyMusicActive());
    }


    /**
     * 广告图片缓存的文件路径
     * @param url
     * @return
     */
    public static String getCacheImagePath(String url) {
        String cacheImagePath = "";
        if (TextUtils.isEmpty(url)) {
            if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "getCacheImagePath is null url");
            return cacheImagePath;
        }
        Context context = KGCommonApplication.getContext();
        // The file name is the URL's hashCode, which can be negative (for example -123.png), so
        // the same URL always maps to the same file in the app cache directory; an empty URL
        // yields an empty path instead.
        cacheImagePath = new File(context.getCacheDir(), url.hashCode() + ".png").getAbsolutePath();
        return cacheImagePath;
    }

    private static void loadForbidRadioSet() {
        if (forbidRadioSet == null) { // 第一次检查，避免不必要的同步。
            synchronized (AudioAdUtils.class) {
                if (forbidRadioSet == null) { // 第二次检查，确保只有一个线程执行初始化。
                    forbidRadioSet = new HashSet<>();
                    // The config lists keys separated by ';' and empty pieces are skipped; if the
                    // value is empty the set stays empty, and since it is already non-null it is
                    // not read again.
                    String idStr = FeeConfigManager.getInstance().getValue(FeeConfigKeys.AUDIOAD_SWITCH_FORBID_RADIO_CONFIG);
                    if (!TextUtils.isEmpty(idStr)) {
                        String regx = ";";
                        String[] sources = idStr.split(regx);
                        if (sources.length > 0) {
                            for (String id : sources) {
                                if (!TextUtils.isEmpty(id)) {
                                    forbidRadioSet.add(id);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断当前播放的电台是否在禁止名单中
     *
     * @return
     */
    public static boolean isForbidRadio() {
        if (!PlaybackServiceUtil.isPlayChannelMusic()) {
            return false;
        }
        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
        if (channel == null) {
            return false;
        }
        loadForbidRadioSet();
        // Keys take the form category_channel, so category 3 and channel 101 give "3_101",
        // matching the entries of the config list.
        String key = channel.getCategoryId() + "_" + channel.getChannelId();
        if (DebugLog.isDebug && forbidRadioSet != null)
            DebugLog.info("Audio_ad_AudioAdManager",
                    "isForbidRadio channelKey:" + key + ","
                            + "isForbidRadio:" + forbidRadioSet.contains(key) + ","
                            + "forbidRadioHashSet:" + forbidRadioSet.toString());
        return forbidRadioSet != null && forbidRadioSet.contains(key);
    }


    /**
     * 广告过滤规则 是否过滤广告展示
     *
     * @param wrapper
     * @return
     */
    public static boolean shouldFilterAd(KGMusicWrapper wrapper) {
        // A null wrapper is filtered, unlike AdBlackList.isWrapperBlocked, which treats null as
        // not blocked.
        if (wrapper == null) {
            if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "filterRequestAudioAd is null");
            return true;
        }
        if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "wrapper:" + wrapper.getDisplayName());
        // Each rule below is enough on its own to filter the ad; the first that fires ends the
        // method and logs its reason.
        if (!isAudioAdAllowed()) {
            if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "filterRequestAudioAd isCanPlayAudioAd false");
            return true;
        }

        // Songs that MusicFeeUtils treats as advance music packs are filtered unless
        // isAdForVipEnabled is on.
        if (MusicFeeUtils.isAdvanceMusicPack(wrapper.getTransParam()) && !AudioAdConfig.isAdForVipEnabled()) {
            if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "filterRequestAudioAd isMusicPkgSong");
            return true;
        }
        if (AdBlackList.getInstance().isWrapperBlocked(wrapper)) {
            if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "filterRequestAudioAd isInBlacklist");
            return true;
        }
        // The source must be recognised and on AdSourceFilter's allowed list; an unrecognised
        // source filters the ad.
        if (!AdSourceFilter.getInstance().matchesSource(wrapper.getSourceUrl(), wrapper.getSourceTag())) {
            if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "filterRequestAudioAd sourceMatches fasle");
            return true;
        }
        // Local or cached tracks are filtered only while isAdForLocalEnabled is off; the config is
        // checked first, so LocalMusicUtils is not consulted when it is on.
        if (!AudioAdConfig.isAdForLocalEnabled() && LocalMusicUtils.isLocalOrCached(wrapper, false)) {
            if (DebugLog.isDebug) DebugLog.info("Audio_ad_AudioAdManager", "filterRequestAudioAd isMusicLocalOrCached");
            return true;
        }
        return false;
    }

    public static Bitmap addAdFlag(Bitmap source, boolean isAd) {
        // Null, recycled or non-ad bitmaps come back unchanged, with no copy made.
        if (source == null || source.isRecycled() || !isAd) {
            return source;
        }
        try {
            final int WIDTH = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());// 屏幕宽
            // The output is a square whose side is the screen width.
            final int HEIGHT = WIDTH; // 图片高

            final float imgWidth = Math.min(source.getWidth(), source.getHeight());// 图片原始宽高,取最窄值

            final float displayWidth = WIDTH;
            // The shorter side is scaled to fill the square and the longer side is cropped evenly:
            // for a 1080 px screen and a 540x720 image, scale is 2, the scaled image is 1080x1440,
            // translateX is 0 and translateY is -(1440-1080)/2 = -180.
            final float scale = displayWidth / imgWidth;// 缩放比例
            Matrix matrix = new Matrix(); //1.建立一个矩阵
            matrix.postScale(scale, scale);//2.缩放矩阵
            float translateX = -(int) ((source.getWidth() * scale - displayWidth) / 2.0f);
            float translateY = -(int) ((source.getHeight() * scale - displayWidth) / 2.0f);
            matrix.postTranslate(translateX, translateY); //3.平移矩阵

            //4.按照上面配置的缩放及平移矩阵，把原来的图片转换到view中的位图
            Bitmap noteBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, source.getConfig());
            Canvas canvas = new Canvas(noteBitmap);
            canvas.drawBitmap(source, matrix, null);

            // 5.1 创建画笔对象
            TextPaint paint = new TextPaint();
            // 5.2 设置画笔颜色
            paint.setColor(Color.WHITE);
            // Alpha 204 of 255 draws the text at about 80% opacity.
            paint.setAlpha(204);
            // 5.3 设置抗锯齿和文本大小
            paint.setAntiAlias(true);
            paint.setTextSize(DisplayUtils.dip2px(10.0f));

            // 5.5 准备待绘制文本的 Rect（方便计算最大宽高）
            Rect dst = new Rect();
            // dst receives the measured bounds of the badge text, which size both the badge
            // drawable and the text position below.
            paint.getTextBounds("", 0, 2, dst);

            Rect bound = new Rect();
            Drawable drawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.kg_kugou_ad_flag);
            // The badge sits in the bottom-right corner, 4 dp from the right and bottom edges,
            // text width plus 5 dp wide and text height plus 3 dp tall.
            bound.set(
                    WIDTH - dst.width() - DisplayUtils.dip2px(9.0f),
                    HEIGHT - DisplayUtils.dip2px(7.0f) - dst.height(),
                    WIDTH - DisplayUtils.dip2px(4.0f),
                    HEIGHT - DisplayUtils.dip2px(4.0f) // 图标：高度即为字体高度
            );
            drawable.setBounds(bound);
            drawable.draw(canvas);

            // The text starts 2 dp inside the badge's left edge, and its baseline sits 6.5 dp
            // above the bottom.
            float x = WIDTH - dst.width() - DisplayUtils.dip2px(7.0f);
            float y = HEIGHT - DisplayUtils.dip2px(6.5f);

            canvas.drawText("", x, y, paint);

            return noteBitmap;
        } catch (Throwable ignore) {
        }

        // Any Throwable while drawing, including running out of memory in createBitmap, falls back
        // to the original bitmap.
        return source;
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        if (enabled) {
            view.setEnabled(true);
            view.setAlpha(1);
        } else {
            view.setEnabled(false);
            // Disabled views are shown at half opacity; enabling restores full opacity.
            view.setAlpha(0.5f);
        }
    }

    public static void setViewEnabledWithAlpha(View view, boolean enabled, float alpha) {
        if (view == null) {
            return;
        }
        if (enabled) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
        // The given alpha is applied whether the view is enabled or not.
        view.setAlpha(alpha);
    }

    public static boolean isPlayerIdle() {
        final int state = PlayStateHelper.getPlayState();
        // Only play states 0 and 10 count as idle.
        return state == 0 || state == 10;
    }
}
