/*
 * Decides when to show a short-video banner from the player and drives its
 * ShortVideoGuideForAnchorLayout. handleSvModeChange, also reached through refresh, reloads remote
 * settings and merges the player style index with the mode switch into bit flags. It then either
 * calls checkForShow or hides the banner. checkForShow requires no banner showing, a valid user,
 * isUserStar and canShowToday, then posts showRunnable after 200 ms; initGuide clears competing
 * player UI, inflates and fills the layout, and sets its click handler. A click on the banner or
 * its close button calls recordShown, whose stored count and time canShowToday reads.
 */
package com.zaltatro.android.app.player.toppop;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.PlayerContract;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.shortvideo.event.ActiveState;
import com.zaltatro.android.app.player.shortvideo.entity.ShortVideoGuideForAnchorShowedDataEntity;
import com.zaltatro.android.netmusic.discovery.helper.DiscoveryHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.util.ShortVideoUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import de.greenrobot.event.EventBus;

/**
 * 主播横幅检测和控制
 */
public class ShortVideoGuideForAnchorController extends PlayerDomainBase {

    private PlayerContract playerController;
    private ShortVideoGuideForAnchorLayout guideLayout;
    /**
     * Created on the constructing thread, so showRunnable runs on that thread's Looper.
     */
    private Handler handler;

    /**
     * Cleared once applyTopMargin posts a margin, so the margin is applied at most once.
     */
    private boolean marginPending = true;
    /**
     * Set from MarginChangedEvent; stays 0 until such an event arrives.
     */
    private int topMargin;
    /**
     * Remote switch; when false, handleSvModeChange returns before any hide, so a banner already
     * visible stays.
     */
    private boolean canShowBanner = true;//是否可以显示这个banner
    private boolean showInLv = true;
    /**
     * These defaults hold until loadConfig runs, and again whenever a configured value comes back
     * empty.
     */
    private String tipsText = "用此歌曲制作短视频，获取更多直播间流量";//提示语
    private String clickUrl = "https://activity.musicapp.example/vo-activity/index.html";

    public ShortVideoGuideForAnchorController(PlayerContract playerController, ShortVideoGuideForAnchorLayout guideLayout) {
        this.playerController = playerController;
        this.guideLayout = guideLayout;
        ShortVideoSettings.init(KGCommonApplication.getContext(), false);
        handler = new Handler();
    }

    private void loadConfig() {
        // These limits are static on the entity, so they change what canShowToday sees for every
        // caller; both default to 3.
        ShortVideoGuideForAnchorShowedDataEntity.MAX_SHOWED_ALL_TIMES = ShortVideoSettings.getInt("anchorBannerMaxCloseCount", 3);
        ShortVideoGuideForAnchorShowedDataEntity.MAX_DAY = ShortVideoSettings.getInt("anchorBannerIntervalInDay", 3);
        canShowBanner = ShortVideoSettings.getInt("canShowAnchorBanner", 1) == 1;
        showInLv = (ShortVideoSettings.getInt("showAnchorBannerInLV", 1) == 1);
        tipsText = ShortVideoSettings.getString("anchorBannerTips", "用此歌曲制作短视频，获取更多直播间流量");
        if (TextUtils.isEmpty(tipsText)) {
            tipsText = "用此歌曲制作短视频，获取更多直播间流量";
        }
        clickUrl = ShortVideoSettings.getString("anchorBannerClickUrl", "https://activity.musicapp.example/vo-activity/index.html");
        if (TextUtils.isEmpty(clickUrl)) {
            clickUrl = "https://activity.musicapp.example/vo-activity/index.html";
        }
    }

    public void refresh() {
        // Not a user click, so computeModeFlags works on the 0x01 flag only.
        handleSvModeChange(PlayerSettings.isLongAudio(), false);
    }

    public void handleSvModeChange(boolean isSvModeOpen, boolean isUserClick) {
        if (DebugLog.isDebug()) {
            DebugLog.log("ShortVideoGuideForAnchorController: handleSvModeChange isSvModeOpen: " + isSvModeOpen + ", isUserClick: " + isUserClick);
        }
        // Config is reloaded on each call, so settings changes apply at the next mode change.
        loadConfig();
        if (!canShowBanner) {
            return;
        }
        int mode = computeModeFlags(isSvModeOpen, isUserClick);
        if (showInLv) {
            // Needs exactly 0x11: both flags and no other bit. Example: styleIndex 0x01 with a
            // user click opening the mode gives 0x11 and passes; if neither the tab preference nor
            // a click holds, nothing is shown or hidden.
            if (mode == (0x10 | 0x01)) {//两个标志位都已设置
                if (PreferenceManager2.getInstance().isShortVideoTabPreferred() || isUserClick) {
                    checkForShow();
                }
            } else {
                hideView();
            }
            return;
        }

        // Here a mode of 0 or 1 shows, and any other mode hides only when the tab preference or a
        // user click holds.
        if (mode == 0 || mode == 1) {
            checkForShow();
        } else {
            if (PreferenceManager2.getInstance().isShortVideoTabPreferred() || isUserClick) {
                hideView();
            }
        }
    }

    /**
     * Starts from PlayerSettings.styleIndex. A user click sets 0x10 when open and keeps only bit
     * 0x01 when closed; without a click, open sets 0x01 and closed keeps only bit 0x10. Example:
     * styleIndex 2, no click, open gives 0x03; styleIndex 0x11, click, closed gives 0x01.
     */
    private int computeModeFlags(boolean isSvModeOpen, boolean isUserClick) {
        int mode = PlayerSettings.styleIndex;
        if (isUserClick) {
            if (isSvModeOpen) {
                mode |= 0x10;
            } else {
                //清除这个标志
                mode &= 0x01;
            }
        } else {
            if (isSvModeOpen) {
                mode |= 0x01;
            } else {
                //清除这个标志
                mode &= 0x10;
            }
        }
        return mode;
    }

    /**
     * 显示主播短视频横幅检测
     */
    private void checkForShow() {
        if (DebugLog.isDebug()) {
            DebugLog.log("ShortVideoGuideForAnchorController: checkForShow isSvModeOpen");
        }
        // The visible flag is static in the layout, so any showing banner blocks a second one.
        if (ShortVideoGuideForAnchorLayout.isShowing()) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        if (!SettingPreferences.getInstance().isUserStar()) {
            return;
        }
        if (!canShowToday()) {
            return;
        }
        // Removing first leaves one pending show, so calls inside the 200 ms window collapse into
        // one.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 200);
    }

    private void initGuide() {
        if (DebugLog.isDebug()) {
            DebugLog.log("ShortVideoGuideForAnchorController init: topMargin: " + topMargin);
        }
        // Competing UI is dismissed before the layout is inflated and shown; the quality view is
        // hidden only while TopPopViewHolder is visible.
        EventBus.getDefault().post(new ActiveState(true));
        if (DiscoveryHelper.isCreated()) {
            DiscoveryHelper.getInstance().dismiss();
        }
        if (TopPopViewHolder.isVisible()) {
            if (playerController != null) {
                playerController.qualityView().hide();
            }
        }

        if (playerController != null && playerController.getBottomBar().isShowing()) {
            playerController.getBottomBar().hide();
        }

        if (playerController != null) {
            playerController.notifyGuideShown();
        }

        // True only on the first inflation, so the top margin is applied once; later shows reuse
        // the same view and margin.
        boolean isFirstTime = guideLayout.ensureInflated();

        if (isFirstTime) {
            applyTopMargin();
        }
        guideLayout.updateView(UserPrefs.getBoundPhone(), tipsText);
        StatisticsReporter.trace(EasyTraceKeys.ANCHOR_BANNER_SHOW);
        guideLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure in click tracking is swallowed so onGuideClick still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onGuideClick(v);
            }
        });
    }

    public void hideView() {
        if (DebugLog.isDebug()) {
            DebugLog.log("ShortVideoGuideForAnchorController: checkForShow hideView");
        }
        // Dropping the pending show lets a hide during the 200 ms delay win over it.
        handler.removeCallbacks(showRunnable);
        if (guideLayout != null) {
            guideLayout.hide();
        }
    }

    @Override
    protected String getName() {
        return null;
    }

    /**
     * The id lzp is the view setClickListener hooks as the banner body, and lzs is the close
     * button; both record a showing and hide, and only lzp opens a web page.
     */
    private void onGuideClick(View v) {
        int id = v.getId();
        if (id == R.id.lzp) {
            String itemText = ShortVideoUtil.isShortVideoAppInstalled() ? "已安装" : "未安装";
            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.ANCHOR_BANNER_CLICK).setSvar1(itemText));
            recordShown();
            hideView();
            // The current mix song id is appended as the mixsongid query parameter.
            String url = clickUrl + "?mixsongid=" + PlaybackServiceUtil.getCurrentMixSongId();
            KugouWebUtils.startWebActivity(v.getContext(), "", url);
        } else if (id == R.id.lzs) {
            StatisticsReporter.trace(EasyTraceKeys.ANCHOR_BANNER_CLOSE);
            recordShown();
            hideView();
        }
    }

    public void onEventMainThread(MarginChangedEvent marginEvent) {
        // Only stores the value; it reaches the view through applyTopMargin on first inflation.
        // Example: a margin of 100 px on a density-2 screen gives 100 + 76 = 176.
        topMargin = marginEvent.getMargin() + DisplayUtils.dipToPx(38.0F);
        if (DebugLog.enabled) {
            DebugLog.logWithTag("ShortVideoGuideForAnchorController", "topMargin:" + topMargin);
        }
    }

    private void applyTopMargin() {
        // Returns without clearing marginPending when there is no root view or its params carry no
        // margins.
        if (!marginPending) {
            return;
        }
        if (guideLayout.getRootView() == null) {
            return;
        }
        ViewGroup.LayoutParams params = guideLayout.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginPending = false;
            if (DebugLog.enabled) {
                DebugLog.logWithTag("ShortVideoGuideForAnchorController", "2topMargin:" + topMargin);
            }
            // The change is posted to run later on the view's thread and reads topMargin at that
            // time; requestLayout is needed because editing the params alone does not trigger a
            // relayout.
            guideLayout.getRootView().post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams params = ViewGroup.MarginLayoutParams.class.cast(guideLayout.getLayoutParams());
                    params.topMargin = topMargin;
                    guideLayout.getRootView().requestLayout();
                }
            });
        }
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            initGuide();
        }
    };

    /**
     * 显示一次后至少间隔MAX_DAY天后才可以显示，最多显示 MAX_SHOWED_ALL_TIMES次
     */
    public static boolean canShowToday() {
        // The stored JSON is parsed fresh on each call; when it yields no entity, a new default
        // one is used.
        String showedData = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().getShortVideoGuideForAnchorShowedData();
        ShortVideoGuideForAnchorShowedDataEntity showedDataEntity = new Gson().fromJson(showedData, ShortVideoGuideForAnchorShowedDataEntity.class);
        if (showedDataEntity == null) {
            showedDataEntity = new ShortVideoGuideForAnchorShowedDataEntity();
        }
        if (DebugLog.enabled) {
            DebugLog.logWithTag("ShortVideoGuideForAnchorController ", "ShortVideoGuideForAnchorShowedDataEntity: " + showedDataEntity.toString());
        }
        // Once hasShowedMaxAllTimes holds, the banner is refused regardless of the days passed.
        if (showedDataEntity.hasShowedMaxAllTimes()) {
            // 已经超过MAX_SHOWED_ALL_TIMES，不提示了，也不标记了
            return false;
        }
        int intervalDays = DateUtils2.getIntervalDays(showedDataEntity.getLastTime(), System.currentTimeMillis());
        if (DebugLog.enabled) {
            DebugLog.logWithTag("ShortVideoGuideForAnchorController ", "ShortVideoGuideForAnchorShowedDataEntity: intervalDays" + intervalDays);
        }
        // Example: with MAX_DAY 3, a banner last recorded two days ago gives 2 and is refused;
        // three days gives 3 and passes.
        return intervalDays >= ShortVideoGuideForAnchorShowedDataEntity.MAX_DAY;
    }

    public static void recordShown() {
        String showedData = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().getShortVideoGuideForAnchorShowedData();
        ShortVideoGuideForAnchorShowedDataEntity showedDataEntity = new Gson().fromJson(showedData, ShortVideoGuideForAnchorShowedDataEntity.class);
        if (showedDataEntity == null) {
            showedDataEntity = new ShortVideoGuideForAnchorShowedDataEntity();
        }
        // Within this class only onGuideClick calls this, so a banner that is shown but left alone
        // adds nothing to the count or time.
        showedDataEntity.setAllTimes(showedDataEntity.getAllTimes() + 1);
        showedDataEntity.setLastTime(System.currentTimeMillis());
        com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().setShortVideoGuideForAnchorShowedData(new Gson().toJson(showedDataEntity));
    }
}
