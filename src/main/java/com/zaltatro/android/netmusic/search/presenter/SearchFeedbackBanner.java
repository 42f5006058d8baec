/*
 * Drives the search-results feedback banner inside a `SearchPageView`. `bindView` must run first:
 * it reads an optional title/url pair from remote config, finds the banner views, wires their
 * clicks and starts the banner hidden. Clicks go by view id to the config-provided feedback web
 * page or the built-in feedback screen, a fixed musician web page, or closing. `show` and `hide`
 * toggle visibility. A static flag on `SearchMainFragment` set by closing makes later `show` calls
 * hide instead. While music is playing, the banner's bottom margin is raised to clear the player
 * bar.
 */
package com.zaltatro.android.netmusic.search.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.event.SearchFeedbackEvent;
import com.zaltatro.android.netmusic.search.view.SearchPageView;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class SearchFeedbackBanner implements View.OnClickListener {
    private SearchPageView panel;
    private View containerView;
    private View feedbackView;
    private SearchMainFragment fragment;
    /**
     * Stays null if the config value fails to parse. It can be non-null with empty fields, which
     * is why callers go through `hasBannerInfo`.
     */
    private BannerInfo bannerInfo;

    public SearchFeedbackBanner(SearchMainFragment fragment, SearchPageView panel) {
        this.fragment = fragment;
        this.panel = panel;
    }

    /**
     * Until this runs `containerView` is null, so `show`, `hide` and `isShowing` do nothing or
     * return false. The banner text falls back to a built-in label when the config has no valid
     * title and url.
     */
    public void bindView() {
        parseBannerInfo();
        containerView = panel.getContentView();
        panel.getHintView().setOnClickListener(this);
        containerView.setVisibility(View.INVISIBLE);
        TextView describe = containerView.findViewById(R.id.des);
        View closeBtn = containerView.findViewById(R.id.gdn);
        feedbackView = containerView.findViewById(R.id.lw0);
        closeBtn.setOnClickListener(this);
        describe.setOnClickListener(this);
        containerView.findViewById(R.id.gdm).setOnClickListener(this);
        applySkinColor();

        if (hasBannerInfo()) {
            describe.setText(bannerInfo.title);
        } else {
            describe.setText("搜索结果反馈");
        }
    }

    /**
     * `optString` turns missing keys into empty strings, so a JSON object without them still
     * yields a `BannerInfo` that fails `isValid`. Any parse failure, including a missing config
     * value, is logged and leaves `bannerInfo` null.
     */
    private void parseBannerInfo() {
        String infoString = ConfigManager.getInstance().getConfigValue(AppConstants.QH);
        try {
            JSONObject jsonObject = new JSONObject(infoString);
            bannerInfo = new BannerInfo();
            bannerInfo.title = jsonObject.optString("title");
            bannerInfo.url = jsonObject.optString("url");
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    public boolean isShowing() {
        return containerView != null && containerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Adjusts the anchor view when the panel shows a correction, otherwise the content view.
     * Nothing is reset when not playing, so a margin set earlier remains.
     */
    public void updateForPlayerBar() {
        if (PlaybackServiceUtil.isPlaying()) {
            View bottomContainer = panel.shouldShowCorrection() ? panel.getAnchorView() : panel.getContentView();
            setBottomMargin(bottomContainer);
        }
    }

    /**
     * The view's layout params must be `RelativeLayout.LayoutParams`, or the cast throws. The
     * margin is the feedback margin plus the playing-bar height.
     */
    private void setBottomMargin(View v) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.bottomMargin = fragment.getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.song_search_view_feed_back_margin_bottom) + fragment.getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_playing_bar_blue_ad_height);
        v.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Failures in click collection are swallowed so the click is always handled.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable t) {
        }
        handleClick(v);
    }

    /**
     * The banner text opens the configured page when valid; `dn9` always opens the built-in
     * feedback screen; `gdm` opens the musician page; `gdn` closes the banner. Other ids do
     * nothing.
     */
    public void handleClick(View v) {

        switch (v.getId()) {
            case R.id.des:
                onFeedbackClick(v, true);
                break;
            case R.id.dn9:
                onFeedbackClick(v, false);
                break;
            case R.id.gdm:
                openWebPage();
                break;
            case R.id.gdn:
                onCloseClick();
                break;
            default:
                break;
        }
    }

    public void applySkinColor() {
        if (feedbackView == null) {
            return;
        }
        // Requires `bindView` to have found `feedbackView`; its background drawable is tinted with
        // the current skin color.
        feedbackView.getBackground().setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getSkinColor(SkinColorType.USER_RANK)));

    }

    public void openWebPage() {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://h5.music.example/apps/yinyueren/html/enter.html");
        bundle.putBoolean("web_is_delete_back", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        fragment.startFragment(KGFelxoWebFragment.class, bundle);

        SearchTraceReporter.traceEvent(new EasyTraceTask(fragment.getContext(), EasyTraceKeys.SEARCH_MUSICIAN_ENTRY_CLICK)
                .setKeyword(fragment.searchText)
                .setSource(fragment.getSourcePath()));
    }

    /**
     * The page opened depends on the tap: the configured web page only when banner info is valid
     * and the banner text was tapped, otherwise the native feedback fragment. Both receive the
     * query and the panel's total result count.
     */
    private void onFeedbackClick(final View view, boolean isBannerClick) {
        view.setEnabled(false);
        // guard against repeated taps
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 800);
        if (hasBannerInfo() && isBannerClick) {
            NavigationUtils.startFelxoWebWithParams(fragment, bannerInfo.url, fragment.searchText, panel.getTotalCount(), bannerInfo.title);
        } else {
            NavigationUtils.startSearchFeedbackFragment(fragment, fragment.searchText, panel.getTotalCount());
        }
        // Puts the panel into its loading state after starting navigation.
        panel.setLoadingState(true);

        SearchTraceReporter.traceEvent(
                new EasyTraceTask(fragment.getContext(), EasyTraceKeys.SEARCH_FEEDBACK_CLICK)
                        .setKeyword(fragment.searchText)
                        .setSource(fragment.getSourcePath())
        );
    }

    /**
     * Setting the static flag makes every later `show` hide the banner instead, for all instances,
     * until other code clears it. The event tells other listeners the banner was dismissed.
     */
    private void onCloseClick() {
        SearchMainFragment.isVisibleToUser = true;
        hide();
        EventBus.getDefault().post(new SearchFeedbackEvent());
    }

    public void hide() {
        if (containerView != null) {
            if (containerView.getVisibility() == View.VISIBLE) {
                containerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Visibility changes, and the player-bar margin update, happen only on a transition from
     * INVISIBLE or GONE, so repeated calls do not redo the layout change.
     */
    public void show() {
        if (SearchMainFragment.isVisibleToUser) {
            hide();
            return;
        }

        if (containerView != null) {
            if (containerView.getVisibility() == View.INVISIBLE || containerView.getVisibility() == View.GONE) {
                containerView.setVisibility(View.VISIBLE);
                updateForPlayerBar();
            }
        }

    }

    private boolean hasBannerInfo() {
        return this.bannerInfo != null && this.bannerInfo.isValid();
    }

    private class BannerInfo {

        String title;
        String url;

        /**
         * Both title and url must be non-empty; one alone is treated as no banner info.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
        }
    }
}
