/*
 * Drives the listen-prompt bar: it binds the bar's views, either by inflating a ViewStub on demand
 * or from a root passed in, fills the title and price text, restyles the bar by view mode, skin
 * and child mode, and sends taps to the fee flow or a close event. setPromptType must be called
 * before the bar is shown, because sendStatistics dereferences listenerRef. Exposure statistics
 * are sent when the bar turns visible. If the page is not resumed at that moment, pendingSend
 * holds them until onRefresh finds the bar still visible. appliedStyle caches the last style so
 * that refreshing with the same mode does no work.
 */
package com.zaltatro.android.app.player.musicpkg;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptDispatcher;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.musicfees.label.ContentLabelManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.kpi.ListenPromptStatistics;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 听歌提示条管理
 *
 */
public class ListenPromptBarDelegate {

    /**
     * Null until bindView runs; the show, hide and style paths return early while it is null.
     */
    private View rootView;
    /**
     * May be null when the caller binds an existing root through bindView, in which case
     * ensureInflated never inflates anything.
     */
    private ViewStub viewStub;
    private TextView titleText;
    private TextView subtitleText;
    private SkinBasicTransIconBtn actionBtn;
    private View contentView;
    private SkinBasicTransIconBtn iconBtn;

    /**
     * Type 1 limits exposure statistics to one send per reset of the stored flag, and type 2 skips
     * the fee-front interceptor on tap.
     */
    private int promptType;
    /**
     * While true, taps on the bar body do nothing and sendStatistics returns without sending.
     */
    private boolean vipSong;
    private View.OnClickListener clickListener;
    /**
     * Held weakly, so get() can return null once the listener is collected; sendStatistics then
     * treats the page as not resumed.
     */
    private WeakReference<PageResumeListener> listenerRef;

    /**
     * Set when an exposure could not be reported because the page was not resumed; onRefresh sends
     * it or drops it.
     */
    private boolean pendingSend;

    public ListenPromptBarDelegate(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    /**
     * The rootView check keeps the stub from being inflated twice, because a ViewStub can be
     * inflated only once; bindView sets rootView, and the bar then starts hidden until showBar.
     */
    private void ensureInflated() {
        if (rootView != null || viewStub == null) {
            return;
        }

        View root = viewStub.inflate();
        bindView(root);
        rootView.setVisibility(View.GONE);
    }

    /**
     * Stores a new WeakReference on every call, so only the most recent listener is consulted.
     */
    public void setPromptType(int panelMode, PageResumeListener listener) {
        promptType = panelMode;
        listenerRef = new WeakReference<>(listener);

    }

    /**
     * In VIP mode the bar shows a fixed trial title and the action button and hides the content
     * row; otherwise it hides the button and formats the free-listen duration into the title, with
     * the price label as the subtitle.
     */
    public void updatePrompt(boolean vipSong, int freeListenDurationOringal) {
        this.vipSong = vipSong;
        if (vipSong) {
            if (titleText != null) {
                titleText.setText("该歌曲为会员歌曲，您可限时免费试听");
            }
            PlayerUtils.showViews(actionBtn);
            PlayerUtils.hideViews(contentView);
        } else {
            PlayerUtils.hideViews(actionBtn);
            PlayerUtils.showViews(contentView);
            int res = R.string.a1a;
            String priceText = getPriceText();
            // When the current fee type has flag bit 4, both strings switch: title a19 is used
            // instead of a1a, and the subtitle becomes a18 instead of the price label.
            if (MusicFeeUtils.hasFlagBit4(PlaybackServiceUtil.getCurMusicFeeType())) {
                res = R.string.a19;
                priceText = com.zaltatro.android.app.KGApplication.getContext().getString(R.string.a18);
            }

            if (titleText != null) {
                titleText.setText(com.zaltatro.android.app.KGApplication.getContext().getString(res, freeListenDurationOringal));
            }
            if (subtitleText != null) {
                subtitleText.setText(priceText);
            }
        }
    }

    private String getPriceText() {
        return ContentLabelManager.getInstance().getContent(10, com.zaltatro.android.app.KGApplication.getContext().getString(R.string.a1_));
    }

    /**
     * Returns an empty string rather than null when there is no valid current song.
     */
    private String getCurrentHash() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null && wrapper.isMusicValid()) {
            return wrapper.getHashValue();
        }
        return "";
    }

    private String getStatsSongKey() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();

        return buildSongKey(wrapper);
    }

    /**
     * Returns null for a missing or invalid wrapper, so statistics calls can receive a null song
     * key.
     */
    private String buildSongKey(KGMusicWrapper wrapper) {
        if (wrapper != null && wrapper.isMusicValid()) {
            return KpiEvent.formatValue(wrapper.getSongName(), wrapper.getMixId());
        }
        return null;
    }

    private String getStatsSource() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();

        return buildStatsSource(wrapper);
    }

    /**
     * The fixed "2005" source is used only when wrapper is null; a non-null but invalid wrapper
     * still goes through getSourceName.
     */
    private String buildStatsSource(KGMusicWrapper wrapper) {
        if (wrapper != null) {
            return ListenPromptStatistics.getSourceName(wrapper.getSource(), wrapper.getSourceType());
        }
        return "2005";
    }

    /**
     * All five ids must exist under root, since titleText and actionBtn are dereferenced right
     * away.
     */
    public void bindView(View root) {
        rootView = root;
        actionBtn = root.findViewById(R.id.iqf);
        titleText = root.findViewById(R.id.iqb);
        // Selecting the title lets marquee ellipsizing scroll, if the layout enables it.
        titleText.setSelected(true);
        subtitleText = root.findViewById(R.id.iqd);
        iconBtn = root.findViewById(R.id.iqe);
        contentView = root.findViewById(R.id.iqc);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 点击统计失败不影响点击处理
                }
                handleClick(v);
            }

            // Runs the external clickListener before the fee logic; with flag bit 4 it only posts
            // ListenPromptClickEvent, and in every other case a click statistic is sent.
            public void handleClick(View v) {
                if (vipSong) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                if (MusicFeeUtils.hasFlagBit4(PlaybackServiceUtil.getCurMusicFeeType())) {
                    EventBus.getDefault().post(new ListenPromptClickEvent(PlaybackServiceUtil.getCurKGMusicWrapper()));
                } else {
                    KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                    String statsSource = buildStatsSource(wrapper);
                    String songKey = buildSongKey(wrapper);
                    // Short-circuit: with promptType 2 the interceptor is never called; for any
                    // other type, the fee page starts only when interceptWrapper returns false.
                    if (promptType == 2 || !FeeFrontInterceptDispatcher.interceptWrapper(
                            v.getContext(),
                            2,
                            ListenPromptStatistics.getSourceKey(promptType),
                            titleText.getText().toString(),
                            wrapper)) {
                        MusicFeeDispatcher.startListenPromptFee(
                                v.getContext(),
                                songKey,
                                ListenPromptStatistics.getSourceKey(promptType), statsSource, null, statsSource, getCurrentHash());
                    }
                    // Sent even when the interceptor consumed the tap; the false flag separates it
                    // from the true that sendStatistics passes for exposures.
                    ListenPromptStatistics.sendPromptStatistics(false,
                            promptType, songKey, statsSource);

                }


            }
        });
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 点击统计失败不影响点击处理
                }
                handleClick(v);
            }

            // Records the close time and posts ListenPromptCloseEvent but does not hide the bar
            // itself.
            public void handleClick(View v) {
                PreferenceManager2.getInstance().setListenPromptCloseTime(System.currentTimeMillis());
                EventBus.getDefault().post(new ListenPromptCloseEvent());
            }
        });


        // A setViewMode call made before binding takes effect here, because updateViewStyle
        // returned early while rootView was null.
        updateViewStyle();
    }

    private int viewMode;
    /**
     * Starts at 0, so a viewMode of 0 never triggers any styling.
     */
    private int appliedStyle;

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        updateViewStyle();
    }

    /**
     * Child mode overrides the requested mode with 5; for example, viewMode 3 in child mode runs
     * setupChildStyle.
     */
    public void updateViewStyle() {
        int mode = this.viewMode;
        boolean childMode = ChildModeUtils.isChildMode();
        if (childMode) {
            mode = 5;
        }
        // A restyle happens only when the effective mode differs from the last one applied.
        if (rootView == null || appliedStyle == mode) {
            return;
        }
        // Recorded before the switch, so an unrecognized mode is still marked as applied.
        appliedStyle = mode;

        if (DebugLog.isDebug)
            DebugLog.log("PlayerListenPanel", "updateViewStyle mode:" + viewMode);


        switch (mode) {
            case 1:
                setupBarStyle();
                break;
            case 5:
                setupChildStyle();
                break;
            case 2:
            case 3:
            case 4:
                // This receives viewMode, not mode; outside child mode the two are equal.
                setupPlayPageStyle(viewMode);
                break;
            default:
                break;
        }
    }

    /**
     * 子模式下的听歌模式
     */
    private void setupChildStyle() {
        if (DebugLog.isDebug)
            DebugLog.log("PlayerListenPanel", "setupChildStyle");

        if (rootView == null)
            return;

        rootView.setBackgroundResource(com.zaltatro.common.R.color.color_f65700);
        subtitleText.setTextColor(Color.WHITE);
        iconBtn.setSkinColor(Color.WHITE);
        titleText.setTextColor(Color.WHITE);
        actionBtn.setSkinColor(Color.WHITE);
        // Each style sets the action button's alpha except setupBarStyle, which keeps whatever an
        // earlier style left.
        actionBtn.setAlpha(1);


        int margin = rootView.getResources().getDimensionPixelOffset(R.dimen.a8y);
        // Only the horizontal padding changes; the vertical padding stays as it was.
        ViewUtils.setPadding(rootView, margin, rootView.getPaddingTop(), margin, rootView.getPaddingBottom());


    }

    /**
     * 全屏播放页模式
     */
    private void setupPlayPageStyle(int viewMode) {
        if (DebugLog.isDebug)
            DebugLog.log("PlayerListenPanel", "setupPlayPageStyle");


        if (rootView == null) {
            return;
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rootView.getResources().getDimensionPixelOffset(R.dimen.a90));
        drawable.setColor(Color.BLACK);

        float alpha = 0.25f;
        // Mode 2 gives (int)(255 * 0.15) = 38, mode 3 keeps 0.25 for 63, and mode 4 gives 0.7 for
        // 178.
        switch (viewMode) {
            case 2:
                alpha = 0.15f;
                break;
            case 4:
                alpha = 0.7f;
                break;
        }

        drawable.setAlpha((int) (255 * alpha));

        rootView.setBackground(drawable);


        int color = ColorUtils2.withAlphaScale(Color.WHITE, 0.8f);

        titleText.setTextColor(color);

        color = subtitleText.getResources().getColor(R.color.r_);
        subtitleText.setTextColor(color);
        iconBtn.setSkinColor(color);

        int hMargin = rootView.getResources().getDimensionPixelOffset(R.dimen.a8z);
        int hPadding = rootView.getResources().getDimensionPixelOffset(R.dimen.a8y);
        // The bottom margin is a resource fraction of the screen height.
        int vPadding = (int) (PlayerUtils.getFractionValue(rootView.getResources(), R.fraction.a) * DisplayUtils.getScreenHeight());

        // a8z becomes the side padding with zero vertical padding, which also overwrites any
        // bottom padding set earlier through PlayerListenPanel.setPaddingBottomLittle.
        ViewUtils.setPadding(rootView, hMargin, 0, hMargin, 0);

        // a8y becomes the side margins, and vPadding becomes the bottom margin.
        ViewUtils.setMargins(rootView, hPadding, 0, hPadding, vPadding);

        actionBtn.setAlpha(.5f);
    }

    /**
     * 设置条显示模式
     */
    private void setupBarStyle() {
        if (DebugLog.isDebug) {
            DebugLog.log("PlayerListenPanel", "setupBarStyle");
            FeesLog.begin("PlayerListenPanel");
        }

        if (rootView == null) {
            return;
        }

        int basicColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);

        GradientDrawable drawable = new GradientDrawable();
        int fillColor;
        // Fill color depends on the skin kind: the default skin uses r8, solid-color or custom
        // skins use r9, and any other skin uses USER_RANK at 0.97 alpha.
        if (SkinUtils.isDefaultSkin()) {
            fillColor = rootView.getResources().getColor(R.color.r8);
        } else if (SkinUtils.isSolidColorSkin() || SkinUtils.isCustomSkin()) {
            fillColor = rootView.getResources().getColor(R.color.r9);
        } else {
            fillColor = SkinManager2.getInstance().getColorWithAlpha(SkinColorType.USER_RANK, 0.97f);
        }

        int round = rootView.getResources().getDimensionPixelOffset(R.dimen.a8w);
        // GradientDrawable takes x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the top corners are rounded.
        drawable.setCornerRadii(new float[]{round, round, round, round, 0, 0, 0, 0});
        // The basic widget color, scaled to 3 percent alpha, is composited over the fill, because
        // blendColors places its first argument on top.
        drawable.setColor(ColorUtils2.blendColors(ColorUtils2.withAlphaScale(basicColor, 0.03f), fillColor));
        rootView.setBackground(drawable);

        // Matches the final else of the fill choice, meaning skins that are none of default, solid
        // color or custom.
        if (!SkinUtils.isDefaultSkin() && !SkinUtils.isSolidColorSkin() && !SkinUtils.isCustomSkin()) {
            actionBtn.setSkinColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            if (isSpecialSkin()) {
                titleText.setTextColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.SECONDARY_TEXT, 0.85f));
                subtitleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                iconBtn.setSkinColorType(SkinColorType.PRIMARY_TEXT);
            } else {
                titleText.setTextColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.PRIMARY_TEXT, 0.85f));
                subtitleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                iconBtn.setSkinColorType(SkinColorType.COMMON_WIDGET);
            }

        } else {
            int color = subtitleText.getResources().getColor(R.color.r_);
            subtitleText.setTextColor(color);
            iconBtn.setSkinColor(color);
            titleText.setTextColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.PRIMARY_TEXT, 0.65f));
            actionBtn.setSkinColor(ColorUtils2.withAlphaScale(basicColor, 0.5f));
        }

        int margin = rootView.getResources().getDimensionPixelOffset(R.dimen.a8y);
        ViewUtils.setPadding(rootView, margin, rootView.getPaddingTop(), margin, rootView.getPaddingBottom());


        if (DebugLog.isDebug) {
            FeesLog.end("PlayerListenPanel", "t");
        }

    }

    /**
     * True only when the current skin's id equals "569".
     */
    private boolean isSpecialSkin() {
        String filePath = SkinUtils.getCurrentSkinPath();
        String shout = SkinUtils.getSkinId(filePath);
        return "569".equals(shout);
    }

    public interface PageResumeListener {
        boolean isPageResume();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * vipSong is cleared before showBar so that sendStatistics is not skipped, and showBar comes
     * before setViewMode so that rootView exists when styling runs.
     */
    public void updateLockPageVisibility() {
        if (PlaybackServiceUtil.isFreeListenMode()) {
            vipSong = false;
            showBar();
            setViewMode(3);
            updatePrompt(false, HashOffset.getFreeDuration(PlaybackServiceUtil.getCurHashOffset()));
            if (DebugLog.isDebug)
                DebugLog.log("PlayerListenPanel", "setupLockPageListenPrompt show");
        } else {
            hideBar();
            if (DebugLog.isDebug)
                DebugLog.log("PlayerListenPanel", "setupLockPageListenPrompt hide");
        }

    }

    /**
     * Statistics go out only on a transition to visible; a bar that is already showing sends
     * nothing.
     */
    private void showBar() {
        ensureInflated();
        if (rootView == null || rootView.getVisibility() == View.VISIBLE) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        sendStatistics();
    }

    private void hideBar() {
        ensureInflated();
        if (rootView == null || rootView.getVisibility() == View.GONE) {
            return;
        }
        rootView.setVisibility(View.GONE);
    }


    /**
     * For promptType 1, the stored flag 10114 allows one exposure and then is set false until
     * something calls setCanSendStatistics(true); for example, a second show with no reset only
     * logs and returns.
     */
    protected void sendStatistics() {
        if (vipSong) {
            return;
        }
        PageResumeListener listener = listenerRef.get();
        if (listener == null || !listener.isPageResume()) {
            pendingSend = true;
        } else {
            pendingSend = false;

            if (promptType == 1) {
                if (canSendStatistics()) {
                    setCanSendStatistics(false);
                    if (DebugLog.isDebug)
                        DebugLog.log("ListenPromptBarDelegate", "canSendListenPromptBarStatistics true type:" + promptType);
                } else {
                    if (DebugLog.isDebug)
                        DebugLog.log("ListenPromptBarDelegate", "canSendListenPromptBarStatistics false type:" + promptType);
                    return;
                }
            }
            ListenPromptStatistics.sendPromptStatistics(true, promptType, getStatsSongKey(), getStatsSource());
        }
    }

    /**
     * Reapplies style, then sends a deferred exposure if the bar is visible, or discards it if the
     * bar is hidden.
     */
    public void onRefresh() {
        updateViewStyle();
        if (PlayerUtils.isViewVisible(rootView)) {
            if (pendingSend) {
                sendStatistics();
            }
        } else {
            pendingSend = false;
        }
    }

    public boolean canSendStatistics() {
        // Defaults to true when the flag has never been stored.
        return CommonStats.getInstance().getBoolean(10114, true);
    }

    public void setCanSendStatistics(boolean canSend) {
        CommonStats.getInstance().putBoolean(10114, canSend);
    }
}
