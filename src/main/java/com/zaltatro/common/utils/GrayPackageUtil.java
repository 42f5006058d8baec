/*
 * Answers channel-based feature switches by passing fixed id arrays to
 * DisplayUtils.containsChannel, except isGrayPackage, which reads the "rc" value through
 * ConfigValueReader. Every check follows one pattern: a nullable Boolean field starts as null, is
 * filled on the first call, and that stored value is returned afterwards. Most checks use only
 * google_channel, some negate it, and a few combine two lists. Methods without @Override go beyond
 * the ChannelPackageChecker.ChannelPackageFilter contract and are callable only through this
 * class.
 */
package com.zaltatro.common.utils;

import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;

public class GrayPackageUtil implements ChannelPackageChecker.ChannelPackageFilter {
    
    /**
     * An id may sit in several lists, e.g. "38" is in not_need_update_channel_array,
     * no_game_recommend_channel and app_recommend_channel, and "56" in app_recommend_channel and
     * huawei_lockscreen_channel, so one channel can flip several switches at once.
     */
    private final String[] google_channel = { "58", "87" };
    private final String[] not_need_update_channel_array = { "38", "131", "365" };
    private final String[] vip_360handler_channel = { "14", "15" };
    private final String[] no_game_recommend_channel = { "2", "3", "38", "82" };
    private final String[] google_conversion_tracking_sdk_channel = { "87" };
    private final String[] app_recommend_channel = { "2", "3", "9", "11", "18", "38", "46", "56", "60", "62", "82", "383" };
    private final String[] not_shortcut_channel = { "131" };
    private final String[] no_cmm_ringtone_channel = { "59" };
    private final String[] miui_lockscreen_channel = { "130" };
    private final String[] huawei_lockscreen_channel = { "56" };

    private final String[] fx_no_download_banner_channel = { "15", "60" };

    /**
     * null means not yet computed; the boxed Boolean is what lets each getter tell an empty cache
     * from a cached false.
     */
    private Boolean isGray = null;
    private Boolean isShowConnectUs = null;
    private Boolean isNoShowAPPInGuideLastPage = null;
    private Boolean showCheckUpdate = null;
    private Boolean doAutoCheckUpdate = null;
    private Boolean isNoShowAdvertiseByChannel = null;
    private Boolean is360vipHandlePackage = null;
    private Boolean isNoGameRecommendPackage = null;
    private Boolean isGoogleConversionTrackingSdkPackage = null;
    private Boolean isNoAppRecommendPackage = null;
    private Boolean isNotShortCutPackage = null;
    private Boolean isNotCMMRingtonePackage = null;
    private Boolean isMiuiLockScreenChannel = null;
    private Boolean isHuaweiLockScreenChannel = null;
    private Boolean isNoFxDownloadBanner = null;
    private Boolean isNoFxEntrance = null;
    private Boolean isNoShowKtvMatchBannerByChannel = null;
    private Boolean isNoShowKtvBottomFloatAdsByChannel = null;
    private Boolean isNoShowKtvMainAdsByChannel = null;
    private Boolean isNoShowKtvViperDialogByChannel = null;
    private Boolean isNoShowLockScreenByChannel = null;
    private Boolean isNoKuqunAppEntrance = null;
    
    /**
     * 是否是推广打底的版本
     */
    @Override
    public boolean isGrayPackage(){
        SystemClock.elapsedRealtime();
        
        if(isGray == null){
            // "1".equals(...) tolerates a null result: null or any value other than exactly "1"
            // makes the package gray, and only "1" yields false.
            isGray = !"1".equals(ConfigValueReader.read(KGCommonApplication.getContext(),"rc"));
            Log.e("GrayPackageUtil", "isGray = " + isGray);
        }
        
        // Fixed after the first call on this instance, so a later change to the "rc" value is not
        // seen.
        return isGray;
    }
    
    /**
     * 是否显示与我们联系
     */
    @Override
    public boolean isShowConnectUs() {
        if(isShowConnectUs == null){
            // Same list as isNoShowAPPInGuideLastPage but negated, cached separately.
            isShowConnectUs = !DisplayUtils.containsChannel(google_channel);
        }        
        return isShowConnectUs;
    }
    
    /**
     * 首次引导最后一页不显示推广app，gp版
     */
    @Override
    public boolean isNoShowAPPInGuideLastPage() {
        if(isNoShowAPPInGuideLastPage == null){
            isNoShowAPPInGuideLastPage = DisplayUtils.containsChannel(google_channel);
        }        
        return isNoShowAPPInGuideLastPage;
    }
    
    /**
     * 是否显示检查更新，免检更新渠道和gp版不显示
     */
    @Override
    public boolean showCheckUpdate() {
        if(showCheckUpdate == null){
            // Both lists must miss for true: if containsChannel reports a match for
            // not_need_update_channel_array (say channel "131"), && short-circuits and the result
            // is false without checking google_channel.
            showCheckUpdate = !DisplayUtils.containsChannel(not_need_update_channel_array) && !DisplayUtils.containsChannel(google_channel);
        }        
        return showCheckUpdate;
    }
    
    
    public boolean doAutoCheckUpdate(){
        if(doAutoCheckUpdate == null){
            // Only google_channel decides this, so a channel in not_need_update_channel_array gets
            // false from showCheckUpdate yet still true here.
            doAutoCheckUpdate = !DisplayUtils.containsChannel(google_channel);
        }        
        return doAutoCheckUpdate;
    }
    
    /**
     * 是否不显示任何广告
     */
    @Override
    public boolean isNoShowAdvertiseByChannel() {
        if(isNoShowAdvertiseByChannel == null){
            isNoShowAdvertiseByChannel = DisplayUtils.containsChannel(google_channel);
        }        
        return isNoShowAdvertiseByChannel;
    }
    
    /**
     * 360 VIP 处理分支包
     */
    @Override
    public boolean is360vipHandlePackage() {
        if(is360vipHandlePackage == null){
            // Overrides the default's constant false with the result for vip_360handler_channel.
            is360vipHandlePackage = DisplayUtils.containsChannel(vip_360handler_channel);
        }        
        return is360vipHandlePackage;
    }
    
    /**
     * 不显示游戏推广
     */
    public boolean isNoGameRecommendPackage() {
        if (isNoGameRecommendPackage == null) {
            isNoGameRecommendPackage = DisplayUtils.containsChannel(no_game_recommend_channel);
        }
        return isNoGameRecommendPackage;
    }
    
    /**
     * gp google_conversion_tracking_sdk
     */
    public boolean isGoogleConversionTrackingSdkPackage(){
        if(isGoogleConversionTrackingSdkPackage == null){
            isGoogleConversionTrackingSdkPackage = DisplayUtils.containsChannel(google_conversion_tracking_sdk_channel);  
        }        
        return isGoogleConversionTrackingSdkPackage;
    }
    
    /**
     * 是否不显示本地内置app推荐，其他版本该推荐应用显示
     */
    public boolean isNoAppRecommendPackage(){
        if(isNoAppRecommendPackage == null ){
            // A match on app_recommend_channel gives true, which the Javadoc describes as hiding
            // the built-in app recommendation.
            isNoAppRecommendPackage = DisplayUtils.containsChannel(app_recommend_channel);
        }
        return isNoAppRecommendPackage;
    }
    
    /**
     * 禁止创建快捷方式
     */
    public boolean isNotShortCutPackage(){
        if(isNotShortCutPackage == null ){
            // Only the single id in not_shortcut_channel is checked.
            isNotShortCutPackage = DisplayUtils.containsChannel(not_shortcut_channel);
        }
        return isNotShortCutPackage;
    }
    
    /**
     * 屏蔽彩铃入口
     */
    public boolean isNotCMMRingtonePackage(){
        if(isNotCMMRingtonePackage == null){
            isNotCMMRingtonePackage = DisplayUtils.containsChannel(no_cmm_ringtone_channel);
        }
        return isNotCMMRingtonePackage;
    }
    
    /**
     * 是否为MIUI锁屏切换渠道
     */
    @Override
    public boolean isMiuiLockScreenChannel(){
        if(isMiuiLockScreenChannel == null){
            isMiuiLockScreenChannel = DisplayUtils.containsChannel(miui_lockscreen_channel);
        }
        return isMiuiLockScreenChannel;
    }
    
    /**
     * 华为锁屏切换
     */
    @Override
    public boolean isHuaweiLockScreenChannel(){
        if(isHuaweiLockScreenChannel == null){
            isHuaweiLockScreenChannel = DisplayUtils.containsChannel(huawei_lockscreen_channel);
        }
        return isHuaweiLockScreenChannel;
    }
    
    /**
     * 不显示fx下载banner
     */
    public boolean isNoFxDownloadBanner(){
        if(isNoFxDownloadBanner == null){
            // Either list suffices: || stops once fx_no_download_banner_channel reports a match,
            // so google_channel is checked only when the first list misses.
            isNoFxDownloadBanner =DisplayUtils.containsChannel(fx_no_download_banner_channel) || DisplayUtils.containsChannel(google_channel);
        }
        return isNoFxDownloadBanner;
    }
    
    /**
     * 不显示fx入口，gp版本
     */
    @Override
    public boolean isNoFxAppEntrance(){
        if(isNoFxEntrance == null ){
            // Cached in isNoFxEntrance, whose name differs from the method's.
            isNoFxEntrance = DisplayUtils.containsChannel(google_channel);
        }
        return isNoFxEntrance;
    }


    /**
     * 唱歌评分banner gp版本不显示
     */
    public boolean isNoShowKtvMatchBannerByChannel(){
        if(isNoShowKtvMatchBannerByChannel == null ){
            // Same google_channel check as isNoShowKtvBottomFloatAdsByChannel, held in its own
            // cache.
            isNoShowKtvMatchBannerByChannel = DisplayUtils.containsChannel(google_channel);
        }
        return isNoShowKtvMatchBannerByChannel;
    }


    /**
     * ktv底部浮层广告 google,gp版隐藏
     */
    public boolean isNoShowKtvBottomFloatAdsByChannel(){
        if(isNoShowKtvBottomFloatAdsByChannel == null ){
            isNoShowKtvBottomFloatAdsByChannel = DisplayUtils.containsChannel(google_channel);
        }
        return isNoShowKtvBottomFloatAdsByChannel;
    }

    /**
     * ktv主界面广告入口隐藏google,gp版本
     */
    @Override
    public boolean isNoShowKtvMainAdsByChannel(){
        if(isNoShowKtvMainAdsByChannel == null ){
            // Overrides the default's constant false with the google_channel result.
            isNoShowKtvMainAdsByChannel = DisplayUtils.containsChannel(google_channel);
        }
        return isNoShowKtvMainAdsByChannel;
    }

    /**
     * ktv mv至尊会员广告入口隐藏google,gp版本
     */
    public boolean isNoShowKtvViperDialogByChannel(){
        if(isNoShowKtvViperDialogByChannel == null ){
            // Not part of the interface, so the default checker has no counterpart for it.
            isNoShowKtvViperDialogByChannel = DisplayUtils.containsChannel(google_channel);
        }
        return isNoShowKtvViperDialogByChannel;
    }


    /**
     * 屏蔽播放器锁屏google,gp版本
     * @return 是否不显示锁屏
     */
    @Override
    public boolean isNoShowLockScreenByChannel(){
        if(isNoShowLockScreenByChannel == null ){
            // Overrides the default's constant false; the Javadoc's @return describes true as not
            // showing the lock screen.
            isNoShowLockScreenByChannel = DisplayUtils.containsChannel(google_channel);
        }
        return isNoShowLockScreenByChannel;
    }


    /**
     * 酷群app入口google,gp版本不显示
     */
    public boolean isNoKuqunAppEntrance(){
        if(isNoKuqunAppEntrance == null ){
            // Like every google_channel-only check above, it keeps a separate cache instead of
            // sharing one stored result.
            isNoKuqunAppEntrance = DisplayUtils.containsChannel(google_channel);
        }
        return isNoKuqunAppEntrance;
    }

}
