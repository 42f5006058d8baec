/*
 * Drives the VIP-song top bar inside a container view. It fills the title and button texts, shows
 * or hides the bar and sends KPI events. Clicks lead either to a login-then-buy flow or to a
 * screen listing the VIP songs. A bound FeeSongTopBarEntity is re-filtered whenever fee data
 * changes (EventBus FeeChangeEvent), the user logs in, or DialogShowManager asks for a refresh.
 * The bar is then hidden when nothing is left to sell, and otherwise its texts are refreshed.
 * destroy stops all later show and hide actions and unregisters from both event sources.
 */
package com.zaltatro.framework.musicfees.feestrengthen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.manager.DialogActionListener;
import com.zaltatro.common.dialog8.manager.DialogShowManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.feefront.FeeFrontInterceptDispatcher;
import com.zaltatro.framework.musicfees.label.ContentLabelManager;
import com.zaltatro.framework.musicfees.limitedfree.FeeChangeEvent;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FeeStrengthenBarDelegate implements DialogActionListener {
    private View iconView;
    private TextView titleText, actionText;
    private FeeStrengthenBarView barView;
    private boolean destroyed;
    private String extContent;
    private FeeSongTopBarEntity feeSongEntity;
    private StateListener stateListener;

    public interface StateListener {
        void onShow();

        void onHide();
    }

    /**
     * Created on the first report, with level, value, remark and category taken from the entity
     * and extContent at that moment. Later reports change only kind, the unsent flag and the
     * index.
     */
    private KpiEvent statEntity = null;
    /**
     * Set when a buy click has to wait for login, so onLoginSuccess knows to continue the
     * purchase.
     */
    private boolean pendingLogin = false;
    private View buyTipButton;
    private View vipTipContainer;


    /**
     * When the container or the bar layout is missing, the constructor returns before registering
     * with EventBus and DialogShowManager. The bar starts GONE until showBar makes it visible.
     */
    public FeeStrengthenBarDelegate(View container) {
        if (container == null) return;
        barView = container.findViewById(R.id.kg_listen_fee_strengthen_head_layout);
        if (barView == null) return;
        barView.setVisibility(View.GONE);
        titleText = barView.findViewById(R.id.kg_listen_fee_strengthen_head_text);
        actionText = barView.findViewById(R.id.kg_listen_fee_strengthen_head_button);
        vipTipContainer = barView.findViewById(R.id.vip_song_tip_container);
        buyTipButton = barView.findViewById(R.id.buy_vip_tip_btn);
        iconView = barView.findViewById(R.id.kg_listen_fee_strengthen_head_icon);
        EventBus.getDefault().register(this);
        DialogShowManager.getInstance().register(this);
    }

    /**
     * A fee change can turn songs into bought ones, so the entity is filtered again. The bar is
     * hidden if nothing is left. Otherwise the texts are refreshed only when the bar is already
     * visible.
     */
    public void onEventMainThread(FeeChangeEvent event) {
        if (DebugLog.enabled) {
            DebugLog.log("FeeStrengthenBarDelegate", "event");
        }
        if (feeSongEntity == null) {
            return;
        }
        if (!feeSongEntity.filterSongs()) {
            hideBar();
        } else {
            if (isBarVisible()) {
                renderTexts(feeSongEntity);
            }
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void notifyShown() {
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    private void notifyHidden() {
        if (stateListener != null) {
            stateListener.onHide();
        }
    }

    public boolean isBarVisible() {
        return PlayerUtils.isViewVisible(barView);
    }

    public void setExtContent(String extContent) {
        this.extContent = extContent;
    }

    public void destroy() {
        destroyed = true;
        EventBus.getDefault().unregister(this);
        DialogShowManager.getInstance().unregister(this);
    }

    /**
     * A null entity is ignored and the previously bound one stays in place.
     */
    public void bindEntity(FeeSongTopBarEntity entity) {
        if (entity == null) {
            return;
        }
        feeSongEntity = entity;
        showBar(feeSongEntity);
    }

    private void renderTexts(FeeSongTopBarEntity entity) {
        if (entity == null) {
            return;
        }
        // With normal songs mixed in, the title shows the kept fee count, for example 2 after
        // filtering, next to the open-VIP text. With an all-VIP list it shows a fixed message and
        // the buy text.
        if (entity.isExistNormalSong()) {
            titleText.setText(String.format("含%1$d首会员专享歌曲", entity.getMusicPkgSongSize()));
            actionText.setText(getOpenButtonText());
        } else {
            actionText.setText(getBuyButtonText());
            titleText.setText("VIP专享，开通会员畅听无阻");
        }
    }

    private void refreshIfVisible() {
        if (feeSongEntity == null) return;
        if (isBarVisible()) {
            renderTexts(feeSongEntity);
        }
    }

    /**
     * A non-empty remote label with id 12 overrides the config texts for both buttons.
     */
    private String getRemoteTip() {
        return ContentLabelManager.getInstance().getContent(12, "");
    }

    /**
     * The text comes from the remote label first, then a config text chosen by whether the user
     * has credentials, then the built-in default.
     */
    private String getOpenButtonText() {
        String remoteTip = getRemoteTip();
        if (!TextUtils.isEmpty(remoteTip)) {
            return remoteTip;
        }

        String openVip = "";
        if (MusicFeeUtils.hasUserCredentials()) {
            openVip = FeeConfigManager.getInstance().getValue(FeeConfigKeys.VIP_TEXT_PART_VIP_SONG_HISTORY_VIP_USER);
        } else {
            openVip = FeeConfigManager.getInstance().getValue(FeeConfigKeys.VIP_TEXT_PART_VIP_SONG_NORMAL_USER);
        }
        if (TextUtils.isEmpty(openVip)) {
            openVip = "开会员畅享";
        }
        return openVip;

    }


    private String getBuyButtonText() {
        String remoteTip = getRemoteTip();
        if (!TextUtils.isEmpty(remoteTip)) {
            return remoteTip;
        }

        String buy = "";
        if (MusicFeeUtils.hasUserCredentials()) {
            buy = FeeConfigManager.getInstance().getValue(FeeConfigKeys.VIP_TEXT_ALL_VIP_SONG_HISTORY_VIP_USER);
        } else {
            buy = FeeConfigManager.getInstance().getValue(FeeConfigKeys.VIP_TEXT_ALL_VIP_SONG_NORMAL_USER);
        }
        if (TextUtils.isEmpty(buy)) {
            buy = "立即开通";
        }
        return buy;
    }

    /**
     * The checks run in this order: destroyed, feature switch, then filterSongs. Any failure hides
     * the bar instead of showing stale data.
     */
    private void showBar(final FeeSongTopBarEntity entity) {
        if (destroyed) {
            return;
        }
        if (!FeeStrengthenConfig.isFeeStrengthenEnabled()) {
            hideBar();
            return;
        }
        if (!entity.filterSongs()) {
            hideBar();
            return;
        }
        if (barView != null) {
            // An already visible bar is left untouched, with no re-render, no listener reset and
            // no show report, unless the entity is marked multi.
            if (PlayerUtils.isViewVisible(barView)) {
                if (!entity.isMulti()) {
                    return;
                }
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            // Fee type 1 (KGSong lists) and type 2 (UI lists) get different icon margins. Any
            // other type keeps the margins already in place.
            if (entity.getFeeType() == 1) {
                layoutParams.leftMargin = DisplayUtils.dipToPx(10.0f);
                layoutParams.rightMargin = DisplayUtils.dipToPx(12.0f);
            } else if (entity.getFeeType() == 2) {
                layoutParams.leftMargin = DisplayUtils.dipToPx(15.0f);
                layoutParams.rightMargin = DisplayUtils.dipToPx(5.0f);
            }
            iconView.setLayoutParams(layoutParams);

            renderTexts(entity);

            // The click listeners are set again on every show. They read feeSongEntity when
            // clicked, not the entity passed into this call.
            buyTipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignore) {

                    }
                    if (!UserPrefs.hasValidUser()) {
                        // After login, onLoginSuccess continues the purchase as long as no onCancel
                        // cleared this flag in between.
                        pendingLogin = true;
                        KGSystemUtil.startLoginFragment(KGCommonApplication.getContext(), false, "付费");
                    } else {
                        onBuyClicked();
                    }
                }
            });
            vipTipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignore) {

                    }
                    openSongList();
                }
            });
            PlayerUtils.showViews(new View[]{barView});
            notifyShown();
            // The show report here creates statEntity. onBuyClicked reads statEntity without a
            // null check, so a click listener can only fire after a show has run.
            reportStat(true);
        }
    }

    private void openSongList() {

        if (feeSongEntity == null) {
            return;
        }

        // Only the songs not yet bought are passed on. When that list is empty, nothing opens and
        // nothing is reported.
        ArrayList<KGSong> list = feeSongEntity.getRealPkgSongsForUi();
        if (list == null || list.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", list);
        bundle.putString("extContent", extContent);

        Class c = null;
        try {
            // The target fragment is looked up by name. If the class is not found, nothing is
            // launched but the click stat is still reported.
            c = Class.forName("com.zaltatro.android.netmusic.bills.classfication.VIPFeeSongFragment");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (c != null) {
            FragmentLauncher.launch(c, bundle);
        }
        reportStatEvent(false, 206503, 4022);
    }

    private void onBuyClicked() {
        FeeSongTopBarEntity entity = feeSongEntity;
        KGSong song = null;
        if (entity != null && entity.getFirstSong() != null) {
            song = feeSongEntity.getFirstSong();
        }

        String adline = titleText.getText().toString();

        // The front interceptor gets the first chance to handle the purchase, receiving the bar
        // title as the ad line and the first kept song. Only when it declines does the generic fee
        // dispatcher run, with the stat level, kind and value.
        boolean intercepted = FeeFrontInterceptDispatcher.interceptSong(barView.getContext(), 5, statEntity.getKind(), adline, song);
        if (!intercepted) {
            MusicFeeDispatcher.dispatch(barView.getContext(), statEntity.getLevel(), statEntity.getKind(), extContent, null, extContent, statEntity.getValue());
        }
        reportStat(false);
    }

    /**
     * Show events use kind 206501. The index 4000 is applied only to click events.
     */
    public void reportStat(boolean isShow) {
        reportStatEvent(isShow, 206501, 4000);
    }

    public void reportStatEvent(boolean isShow, int kind, int abtIndex) {
        if (feeSongEntity == null) {
            return;
        }
        if (statEntity == null) {
            statEntity = new KpiEvent();
            statEntity.setLevel(3047);
            statEntity.setValue(feeSongEntity.getHashValueMixId());
            statEntity.setRemark(feeSongEntity.getGlobalCollectionId());
            statEntity.setCategory(extContent);
        }
        statEntity.setKind(kind);
        // Show events are marked unsent and keep whatever index was set before. Click events are
        // marked sent and take the given index.
        if (isShow) {
            statEntity.setUnsent(true);
        } else {
            statEntity.setUnsent(false);
            statEntity.setIndex(abtIndex);
        }
        KpiReporter.report(new KpiEntityTask(statEntity));
    }

    private void hideBar() {
        if (destroyed) {
            return;
        }
        // Because already hidden bars are skipped, notifyHidden fires only on an actual change
        // from visible to hidden.
        if (!PlayerUtils.isViewVisible(barView)) return; // 当控件已经隐藏时, 不执行
        PlayerUtils.hideViews(new View[]{barView});
        notifyHidden();
    }

    @Override
    public void onCancel() {
        // Clears the pending buy, so a later login does not start a purchase the user walked away
        // from.
        pendingLogin = false;
    }

    @Override
    public void onLoginSuccess() {
        // VIP users, or a disabled feature, get the bar hidden. Otherwise a pending buy continues,
        // or else the entity is re-filtered. pendingLogin is cleared afterwards in every branch.
        if (!(UserPrefs.isMusicVipActive()) && FeeStrengthenConfig.isFeeStrengthenEnabled()) {
            if (pendingLogin) {
                onBuyClicked();
                refreshIfVisible();
            } else {
                if (feeSongEntity != null) {
                    if (!feeSongEntity.filterSongs()) {
                        hideBar();
                    } else {
                        if (isBarVisible()) {
                            renderTexts(feeSongEntity);
                        }
                    }
                }
            }
        } else {
            hideBar();
        }
        pendingLogin = false;
    }

    @Override
    public void onRefresh() {
        if (feeSongEntity != null) {
            // Unlike onLoginSuccess, this path can also show a hidden bar again.
            if (feeSongEntity.filterSongs() && FeeStrengthenConfig.isFeeStrengthenEnabled()) {
                if (isBarVisible()) {
                    renderTexts(feeSongEntity);
                } else {
                    showBar(feeSongEntity);
                }
            } else {
                hideBar();
            }
        }
    }

    @Override
    public void onVipChanged() {
        // Only hides the bar. Losing VIP status does not show it again; that happens only through
        // onRefresh or a new bindEntity.
        if (UserPrefs.isMusicVipActive()) {
            hideBar();
        }
    }

}
