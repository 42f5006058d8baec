/*
 * Turns clicks on ads from many app surfaces into in-app navigation; these surfaces include the
 * splash, task system, song comments, banners, short video, audio ads, one-shot slots, the player
 * banner and a pop-up window. Most entry points first require an initialized activity delegate, an
 * input with a non-empty jump type and a current fragment, and return false otherwise. They then
 * wrap the ad bean in an AdJumpTarget through a matching build method and fill an AdJumpContext
 * with source, page path, click tag and source name. Both go to dispatchJump from the base class.
 * reportJumpResult and getJumpTypeLabel turn a target and its decoded unified URL into a trace
 * event, and jumpToMainTab switches the main container's tab.
 */
package com.zaltatro.android.adjump;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ads.api.comment.CommentAdList;
import com.zaltatro.android.ads.feev4.task.TaskAdProtocol.TaskAdResult.TaskAd;
import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.boot.splash.SplashAdBase;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.cpm.model.MobileWindowResult;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import org.json.JSONObject;

public class AdUnifiedJumper extends AdUnifiedJumperBase {

    /**
     * Returns false when the delegate is missing or uninitialized, the ad is null, there is no
     * current fragment, or a non-special ad has an empty redirect. On the special path the click
     * is reported before GdtSplashJumper runs; on the normal path it is reported after
     * dispatchJump. In both cases the report does not depend on the jump's result.
     */
    public static boolean enterFromSplash(MediaActivity activity, SplashAd splashAd) {
        if (DebugLog.enabled) {
            DebugLog.info("AdUnifiedJumper", "enterFromSplash,ts"
                    + System.currentTimeMillis());
        }

        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized()) {
            if (DebugLog.enabled)
                DebugLog.error("AdUnifiedJumper", "enterFromSplash fail1-Delegate null");
            return false;
        } else if (splashAd == null) {
            if (DebugLog.enabled)
                DebugLog.error("AdUnifiedJumper", "enterFromSplash fail2-splash null");
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            if (DebugLog.enabled)
                DebugLog.error("AdUnifiedJumper", "enterFromSplash fail3-getCurrentFragment null");
            return false;
        }

        // A special-type splash is exempt from this check and may have an empty redirect; only the
        // normal path is refused without one.
        if (!splashAd.isSpecialType() && TextUtils.isEmpty(splashAd.getRedirect())) {
            if (DebugLog.enabled) {
                DebugLog.error("AdUnifiedJumper", "enterFromSplash fail4-Redirect null");
            }
            return false;
        }

        if (splashAd.isSpecialType()) {
            AdJumpTarget target = buildSplashTarget(splashAd);
            sendSplashClickDelayed(target, splashAd);
            return GdtSplashJumper.enterFromSplash(fragment, target);
        }

        AdJumpContext context = new AdJumpContext();
        context.source = Source.URI_FLASH;
        context.pagePath = "/资源位/启动闪屏";
        context.sourceName = "mobile_splash";
        // Picks one of two click tags from the static SplashAdBase.sForegroundSplash flag, read as
        // it stands at click time.
        if (SplashAdBase.sForegroundSplash) {
            context.clickTag = "fx_click_ting_splash_adsense";
        } else {
            context.clickTag = "fx_click_ting_startsplash_adsense";
        }

        AdJumpTarget target = buildSplashTarget(splashAd);
        boolean flag = dispatchJump(fragment, null, target, context);
        sendSplashClickDelayed(target, splashAd);
        return flag;
    }

    /**
     * Takes an already built target and runs no delegate, fragment or target checks, with an empty
     * click tag; the current fragment goes to dispatchJump as is, even when null.
     */
    public static boolean jumpFromSplashPreview(MediaActivity activity, AdJumpTarget target) {
        AdJumpContext context = new AdJumpContext();
        context.source = Source.URI_FLASH;
        context.pagePath = "闪屏广告预览";
        context.clickTag = "";
        context.sourceName = "mobile_splash";
        return dispatchJump(activity.getCurrentFragment(), null, target, context);
    }

    public static boolean jumpFromTaskAd(MediaActivity activity, TaskAd taskAd) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized() || taskAd == null
                || TextUtils.isEmpty(taskAd.getJumpType())) {
            return false;
        }

        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            return false;
        }

        AdJumpContext context = new AdJumpContext();
        context.source = Source.OTHER;
        context.pagePath = "/资源位/任务系统广告";
        context.clickTag = "unknow";
        context.sourceName = "task_video";
        // The jump type was checked above, so buildTaskAdTarget cannot return null here.
        AdJumpTarget target = buildTaskAdTarget(taskAd);
        boolean ret = dispatchJump(fragment, null, target, context);
        return ret;
    }

    public static boolean jumpFromCommentAd(final MediaActivity activity, View v, CommentAdList.CommentAdBean commentAd) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized() || commentAd == null
                || TextUtils.isEmpty(commentAd.getJumpType())) {
            return false;
        }

        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            return false;
        }

        AdJumpContext context = new AdJumpContext();
        context.source = Source.TING_COMMENT_AD;
        context.pagePath = "/资源位/歌曲评论";
        context.clickTag = "fx_click_ting_comment_adsense";
        context.sourceName = "comment_flow";
        // Same reasoning as the task ad: the empty-type check above means buildCommentTarget
        // always yields a target here.
        boolean ret = dispatchJump(fragment, v, buildCommentTarget(commentAd), context);
        return ret;
    }

    public static boolean jumpFromMainBanner(final MediaActivity activity, View v, AdTimelineList.TingBannerItem bannerItem) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized() || bannerItem == null
                || TextUtils.isEmpty(bannerItem.getJumpType())) {
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            return false;
        }
        AdJumpContext context = new AdJumpContext();
        context.source = Source.TING_MAIN_BANNER;
        context.pagePath = "/资源位/听首页/banner/运营系统";
        context.clickTag = "fx_click_ting_homebanner_adsense";
        context.sourceName = "listen_banner";
        boolean ret = dispatchJump(fragment, v, buildBannerTarget(bannerItem), context);
        return ret;
    }

    public static boolean jumpFromTopBanner(MediaActivity activity, View v, AdJumpTarget target) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized() ||
                target == null || TextUtils.isEmpty(target.getJumpType())) {
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            return false;
        }
        AdJumpContext context = new AdJumpContext();
        context.source = Source.TING_MAIN_TOP_BANNER;
        // Appends the label for the target's jump type, so a PlayMV target gets the video label
        // and an unrecognised type gets the fallback label.
        context.pagePath = "/资源位/发现推荐页/banner/" + getJumpTypeLabel(target.getJumpType());
        context.clickTag = "fx_click_ting_top_banner_adsense";
        context.sourceName = "listen_top_banner";
        boolean ret = dispatchJump(fragment, v, target, context);
        // Passes the dispatchJump result on, so the event records success as "1" and failure as
        // "0"; the top banner is the only entry point here that reports this way.
        reportJumpResult(target, ret, EasyTraceKeys.TOP_BANNER_AD_CLICK);
        return ret;
    }

    /**
     * Skips targets without a jump type, which also keeps the switch below from receiving a null
     * string. Fills fs from the jump result, ivar1 from the target id and ft from the type label.
     * It then puts one identifying value from the decoded unified URL into svar1 per jump type,
     * and reports only if svar1 is non-empty.
     */
    public static void reportJumpResult(final AdJumpTarget target,
                                        boolean ret,
                                        EasyTraceEvent event) {
        if (target == null || TextUtils.isEmpty(target.getJumpType())) {
            return;
        }
        EasyTraceTask task = new EasyTraceTask(event);
        task.setFs(ret ? "1" : "0");
        task.setIvar1(String.valueOf(target.getId()));
        task.setFt(getJumpTypeLabel(target.getJumpType()));
        // parseJumpJson yields an empty object rather than null when the URL is null or cannot be
        // decoded, so toString and the opt reads below need no null check. A missing key then
        // gives "" for strings and 0 for numbers.
        JSONObject jumpJson = AdUnifiedUrlParser.parseJumpJson(target);
        if (DebugLog.shouldLog())
            DebugLog.debug("AdUnifiedJumper", "jumpType:" + target.getJumpType() + " ** jumpJson:" + jumpJson.toString());
        // Matches exact, case-sensitive type names; types outside these cases leave svar1 as the
        // task already had it.
        switch (target.getJumpType()) {
            case "EmbededPage":// url
                task.setSvar1(jumpJson.optString("jumpUrl"));
                break;
            case "Live":
                task.setSvar1(jumpJson.optString("jumpUrl"));
                break;
            case "PlayMV":// mvHash
                task.setSvar1(jumpJson.optString("mvHash"));
                break;
            // For PlayFM and AppAlbum a missing id becomes "0", which is non-empty, so the event
            // is still reported.
            case "PlayFM":
                task.setSvar1(String.valueOf(jumpJson.optInt("id")));
                break;
            case "AppAlbum":
                task.setSvar1(String.valueOf(jumpJson.optInt("id")));
                break;
            case "AppSongList":// globalId
                // Prefers the global list id; with globalListID absent and id 123, svar1 becomes
                // "123".
                String globalId = jumpJson.optString("globalListID");
                int id = jumpJson.optInt("id");
                task.setSvar1(TextUtils.isEmpty(globalId) ? String.valueOf(id) : globalId);
                break;
            case "SongComment":
                // mixsongid goes to svar1 and the song hash and singer-song text to sh and sn; a
                // missing mixsongid is reported as "0".
                long mixsongid = jumpJson.optLong("mixsongid");
                task.setSvar1(String.valueOf(mixsongid));
                task.setSh(jumpJson.optString("songHash"));
                task.setSn(jumpJson.optString("singerSong"));
                break;
            default:
                break;
        }
        // An empty svar1, for example an EmbededPage URL without a jumpUrl key, suppresses the
        // report.
        if (!TextUtils.isEmpty(task.getSvar1())) {
            StatisticsReporter.report(task);
        }
    }

    /**
     * A null or empty type and any type outside the switch share the same fallback label; matching
     * is case-sensitive, so "playmv" also falls back.
     */
    public static String getJumpTypeLabel(String jumpType) {
        if (TextUtils.isEmpty(jumpType)) {
            return "其他";
        }
        switch (jumpType) {
            case "EmbededPage":
                return "H5";
            case "PlayMV":
                return "视频";
            case "PlayFM":
                return "电台";
            case "AppAlbum":
                return "专辑";
            case "AppSongList":
                return "歌单";
            case "SongComment":
                return "单曲评论页";
            case "Live":
                return "直播间";
            default:
                return "其他";
        }
    }

    public static boolean jumpFromShortVideo(MediaActivity activity, SvVideoInfoEntity.DataBean shortVideoAd) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized() || shortVideoAd == null
                || TextUtils.isEmpty(shortVideoAd.getAdJumpType())) {
            return false;
        }

        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            return false;
        }

        AdJumpContext context = new AdJumpContext();
        context.source = Source.OTHER;
        // Shares the task system's page path and click tag; only sourceName tells short video
        // apart from jumpFromTaskAd.
        context.pagePath = "/资源位/任务系统广告";
        context.clickTag = "unknow";
        context.sourceName = "short_video";
        return dispatchJump(fragment, null, buildShortVideoTarget(shortVideoAd), context);
    }

    /**
     * Unlike the bean-based entry points, builds the target from a raw id and unified URL, reading
     * the jump type out of the decoded URL itself. An empty URL, an undecodable URL, or a decoded
     * object without jumpType yields a null target and false.
     */
    public static boolean jumpFromAudioAd(MediaActivity activity, View v, int id, String url) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized()) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AdJumpTarget urlStander = buildAudioAdTarget(id, url);
        if (urlStander == null || TextUtils.isEmpty(urlStander.getJumpType())) {
            return false;
        }
        AdJumpContext context = new AdJumpContext();
        context.source = Source.OTHER;
        context.pagePath = "/资源位/付费4.0/音频广告";
        context.clickTag = "unknow";
        boolean ret = dispatchJump(fragment, v, urlStander, context);
        return ret;
    }

    public static boolean jumpFromShotSongList(MediaActivity activity, View v, OneShotAdEntity shotSongListAd) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized()) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        // The three one-shot entry points share buildShotTarget and differ only in page path and
        // source name; a null bean yields a null target and false.
        AdJumpTarget shot = buildShotTarget(shotSongListAd);
        if (shot == null || TextUtils.isEmpty(shot.getJumpType())) {
            return false;
        }
        AdJumpContext context = new AdJumpContext();
        context.source = Source.OTHER;
        context.pagePath = "/资源位/OneShot/歌单广告";
        context.clickTag = "unknow";
        context.sourceName = "shot_song_list_head";
        boolean ret = dispatchJump(fragment, v, shot, context);
        return ret;
    }

    public static boolean jumpFromShotRadioBanner(MediaActivity activity, View v, OneShotAdEntity shotRadio) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized()) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AdJumpTarget shot = buildShotTarget(shotRadio);
        if (shot == null || TextUtils.isEmpty(shot.getJumpType())) {
            return false;
        }
        AdJumpContext context = new AdJumpContext();
        context.source = Source.OTHER;
        context.pagePath = "/资源位/OneShot/电台banner";
        context.clickTag = "unknow";
        context.sourceName = "shot_radio_banner";
        boolean ret = dispatchJump(fragment, v, shot, context);
        return ret;
    }

    public static boolean jumpFromShotHomeWidget(MediaActivity activity, View v, OneShotAdEntity shotRadio) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized()) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AdJumpTarget shot = buildShotTarget(shotRadio);
        if (shot == null || TextUtils.isEmpty(shot.getJumpType())) {
            return false;
        }
        AdJumpContext context = new AdJumpContext();
        context.source = Source.OTHER;
        // Reuses the radio banner page path; sourceName alone tells the home widget apart.
        context.pagePath = "/资源位/OneShot/电台banner";
        context.clickTag = "unknow";
        context.sourceName = "shot_home_widgets";
        boolean ret = dispatchJump(fragment, v, shot, context);
        return ret;
    }

    public static boolean jumpFromPlayerBanner(MediaActivity activity, View v, PlayerBannerResult.PlayerBannerBean bannerBean) {
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized()) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        // The jump type here comes from the bean's redirect field, as buildPlayerBannerTarget
        // shows.
        AdJumpTarget shot = buildPlayerBannerTarget(bannerBean);
        if (shot == null || TextUtils.isEmpty(shot.getJumpType())) {
            return false;
        }
        AdJumpContext context = new AdJumpContext();
        context.source = Source.OTHER;
        context.pagePath = "/播放页/顶部广告/banner";
        context.clickTag = "unknow";
        context.sourceName = "play_banner";
        boolean ret = dispatchJump(fragment, v, shot, context);
        return ret;
    }

    public static boolean jumpFromMobileWindow(MediaActivity activity, View v, MobileWindowResult.AdsBean mobileWindowAd) {
        // The only entry point that also checks the activity itself for null before calling
        // getDelegate.
        if (activity == null) {
            DebugLog.debug("AdUnifiedJumper", "MediaActivity null");
            return false;
        }
        if (activity.getDelegate() == null || !activity.getDelegate().isInitialized()) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (fragment == null) {
            DebugLog.debug("AdUnifiedJumper", "getDelegate not init");
            return false;
        }
        AdJumpTarget mobileWindow = buildMobileWindowTarget(mobileWindowAd);
        if (mobileWindow == null || TextUtils.isEmpty(mobileWindow.getJumpType())) {
            return false;
        }
        AdJumpContext context = new AdJumpContext();
        context.source = Source.TING_COMMON_DIALOG;
        context.pagePath = "/资源位/通用弹窗";
        context.clickTag = "fx_click_ting_homepop_adsense";
        context.sourceName = "mobile_window";
        boolean ret = dispatchJump(fragment, v, mobileWindow, context);
        return ret;
    }

    /**
     * Performs no navigation. When the jump type equals AppRadioDetail ignoring case and the
     * unified URL is non-empty, it reports the decoded radioDetailID through NavStatistics; any
     * other type does nothing.
     */
    public static void jumpToRadioDetail(MobileWindowResult.AdsBean mobileWindowAd) {
        if (mobileWindowAd == null || TextUtils.isEmpty(mobileWindowAd.getJumpType())) {
            return;
        }
        AdJumpTarget urlStander = buildMobileWindowTarget(mobileWindowAd);
        if (urlStander == null) {
            DebugLog.debug("AdUnifiedJumper", "adEnterCore :urlStander null");
            return;
        }
        if ("AppRadioDetail".equalsIgnoreCase(urlStander.getJumpType())) {
            if (TextUtils.isEmpty(urlStander.getUnifiedUrl())) {
                DebugLog.debug("AdUnifiedJumper", "跳转链接为空");
                return;
            }
            JSONObject jumpJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
            if (jumpJson != null) {
                // A missing radioDetailID key is reported as "0".
                NavStatistics.reportIvar(String.valueOf(jumpJson.optInt("radioDetailID", 0)));
            }
        }
    }

    /**
     * Wraps the bean in an AdJumpTarget whose getters read the bean on every call rather than
     * copying values, so later changes to the bean show through. Returns null for a null bean or
     * an empty jump type.
     */
    private static AdJumpTarget buildMobileWindowTarget(final MobileWindowResult.AdsBean mobileWindowAd) {
        if (mobileWindowAd == null || TextUtils.isEmpty(mobileWindowAd.getJumpType())) {
            return null;
        }

        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return mobileWindowAd.getJumpType();
            }

            @Override
            public String getUnifiedUrl() {
                return mobileWindowAd.getUnifiedUrl();
            }

            @Override
            public int getId() {
                return mobileWindowAd.getId();
            }
        };
    }

    /**
     * The bean's redirect field serves as the jump type, so the emptiness check is on redirect.
     */
    private static AdJumpTarget buildPlayerBannerTarget(final PlayerBannerResult.PlayerBannerBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getRedirect())) {
            return null;
        }

        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return bean.getRedirect();
            }

            @Override
            public String getUnifiedUrl() {
                return bean.getUnifiedUrl();
            }

            @Override
            public int getId() {
                return bean.getId();
            }
        };
    }

    /**
     * OneShotAdEntity is read through its public fields, with aid serving as the target id.
     */
    private static AdJumpTarget buildShotTarget(final OneShotAdEntity bean) {
        if (bean == null || TextUtils.isEmpty(bean.jumpType)) {
            return null;
        }

        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return bean.jumpType;
            }

            @Override
            public String getUnifiedUrl() {
                return bean.unifiedUrl;
            }

            @Override
            public int getId() {
                return bean.aid;
            }
        };
    }

    /**
     * The jump type is decoded once and kept in jumpTypeCopy, and id and URL are the captured
     * arguments. This adapter is therefore a fixed snapshot, unlike the bean-backed ones.
     */
    private static AdJumpTarget buildAudioAdTarget(final int id, final String unifiedUrl) {
        if (TextUtils.isEmpty(unifiedUrl)) {
            return null;
        }
        // parseJson returns an empty object for bad Base64 or bad JSON, so optString then gives ""
        // and the method returns null.
        final JSONObject json = AdUnifiedUrlParser.parseJson(unifiedUrl);
        final String jumpTypeCopy = json.optString("jumpType");
        if (TextUtils.isEmpty(jumpTypeCopy)) {
            return null;
        }

        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return jumpTypeCopy;
            }

            @Override
            public String getUnifiedUrl() {
                return unifiedUrl;
            }

            @Override
            public int getId() {
                return id;
            }
        };
    }

    private static AdJumpTarget buildShortVideoTarget(final SvVideoInfoEntity.DataBean shortVideo) {
        if (shortVideo == null || TextUtils.isEmpty(shortVideo.getAdJumpType())) {
            return null;
        }

        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return shortVideo.getAdJumpType();
            }

            @Override
            public String getUnifiedUrl() {
                return shortVideo.getAdUnifiedUrl();
            }

            @Override
            public int getId() {
                return shortVideo.getAdId();
            }
        };
    }

    private static AdJumpTarget buildCommentTarget(final CommentAdList.CommentAdBean commentAd) {
        if (commentAd == null || TextUtils.isEmpty(commentAd.getJumpType())) {
            return null;
        }

        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return commentAd.getJumpType();
            }

            @Override
            public String getUnifiedUrl() {
                return commentAd.getUnifiedUrl();
            }

            @Override
            public int getId() {
                return commentAd.getId();
            }
        };
    }

    /**
     * Public, unlike the other build methods, and built the same way as the comment target.
     */
    public static AdJumpTarget buildBannerTarget(final AdTimelineList.TingBannerItem item) {
        if (item == null || TextUtils.isEmpty(item.getJumpType())) {
            return null;
        }

        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return item.getJumpType();
            }

            @Override
            public String getUnifiedUrl() {
                return item.getUnifiedUrl();
            }

            @Override
            public int getId() {
                // A banner item keeps its ad id as its sort index.
                return item.getSortIndex();
            }
        };
    }

    private static AdJumpTarget buildTaskAdTarget(final TaskAd taskAd) {
        if (taskAd == null || TextUtils.isEmpty(taskAd.getJumpType())) {
            return null;
        }
        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return taskAd.getJumpType();
            }

            @Override
            public String getUnifiedUrl() {
                return taskAd.getUnifiedUrl();
            }

            @Override
            public int getId() {
                return taskAd.getId();
            }
        };
    }

    /**
     * As with the player banner, the redirect serves as the jump type and must be non-empty.
     */
    private static AdJumpTarget buildSplashTarget(final SplashAd splashAd) {
        if (splashAd == null || TextUtils.isEmpty(splashAd.getRedirect())) {
            return null;
        }
        return new AdJumpTarget() {
            @Override
            public String getJumpType() {
                return splashAd.getRedirect();
            }

            @Override
            public String getUnifiedUrl() {
                return splashAd.getUnifiedUrl();
            }

            @Override
            public int getId() {
                return splashAd.getId();
            }
        };
    }


    /**
     * Casts the fragment's activity to AbsBaseActivity, so it must be one and the fragment must be
     * attached. Switches the tab at once when the container's view exists, otherwise hands the id
     * to setTargetTab. Any throwable from either call is logged and swallowed, and the container
     * is started from recent in every case except a null container.
     */
    public static void jumpToMainTab(AbsFrameworkFragment fragment, int tabId) {
        MainFragmentContainer tabsFrag = AbsBaseActivity.class.cast(fragment.getActivity()).getDelegate().getMainContainer();
        if (tabsFrag == null) {
            DebugLog.debug("AdUnifiedJumper", "adEnterCore :Json style not match");
            return;
        }
        try {
            if (tabsFrag.isViewCreated()) {
                tabsFrag.switchToTab(tabId);
            } else {
                tabsFrag.setTargetTab(tabId);
            }
        } catch (Throwable e) {
            if (DebugLog.enabled) {
                DebugLog.print(e.toString());
            }
        }

        fragment.startFragmentFromRecent(MainFragmentContainer.class, null);
    }

}
