/*
 * Shows a banner for claiming listen-book tickets above a radio banner page, and keeps its
 * visibility and bottom margin in step with the ticket state and with playback. onViewCreated
 * binds the views before it asks ListenBookTicketManager for tickets, because the ticketListener
 * callbacks that follow write to the banner. Those callbacks store or clear couponResponse and
 * decide whether the banner is visible. A throttled tap opens a TicketReceiveDialog that is given
 * the same couponResponse, and a successful claim opens the topic web page.
 */
package com.zaltatro.android.audiobook;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.mainv2.abs.AbsDisRadioBannerFragment;
import com.zaltatro.android.audiobook.ticket.ListenBookTicketManager;
import com.zaltatro.android.audiobook.ticket.TicketReceiveDialog;
import com.zaltatro.android.audiobook.ticket.callback.TicketBatchCallback;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 包含电台广告的Fragment
 */
public abstract class ProgramNavBannerFragment extends AbsDisRadioBannerFragment {
    private View banner;
    private TextView tipView;
    private EmptyViewHelper tipToast;
    private int baseBottomMargin;
    private int screenFractionMargin;

    protected boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initTipView();
        ListenBookTicketManager.getInstance().queryMyTickets(ticketListener);
    }

    protected void showTip() {
        tipToast.showMessage("为你推荐了新的电台内容");
    }

    private void initTipView() {
        tipView = (TextView) findViewById(R.id.ggv);
        tipToast = new EmptyViewHelper(tipView);
    }

    @Override
    protected void refreshBanner(boolean localSrc) {
        if (!checkNetwork(localSrc)) {
            bannerPresenter.restoreBanners();
        } else {
            bannerPresenter.refreshBanners();
        }
    }

    private void initViews() {
        banner = $(R.id.izs);

        baseBottomMargin = getResources().getDimensionPixelSize(R.dimen.c_);
        int screenHeight = DisplayUtils.getScreenSize(getContext())[1];
        // The extra margin is a fraction of the screen height, so it grows with the screen. For
        // example, with a fraction of 0.05 on a 1920px-high screen it is 96px.
        screenFractionMargin = (int) (screenHeight * PlayerUtils.getFractionValue(getResources(), R.fraction.a1));

        // Sets the first margin from the current playback state; subclasses call
        // updateBottomMargin again when that state changes.
        updateBottomMargin(PlaybackServiceUtil.isPlaying());
        // throttleFirst drops any taps that come within 500ms of an accepted one, so a quick
        // double tap opens one dialog and reports one click.
        RxViewUtil.clicks(banner).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showTicketDialog();

                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.CLICK_TICKET_BANNER));
            }
        });
    }

    /**
     * The margin is the base margin plus 2dp, with the screen-fraction margin added only when
     * isShow is true. For example, a 100px base and a 96px fraction give 196px plus 2dp when
     * showing, and 100px plus 2dp when not.
     */
    protected void updateBottomMargin(boolean isShow) {
        if (banner != null) {
            ((RelativeLayout.LayoutParams) banner.getLayoutParams()).bottomMargin =
                    baseBottomMargin + (isShow ? screenFractionMargin : 0)
                            + DisplayUtils.dpToPx(2);
        }
    }

    TicketReceiveDialog ticketDialog;

    private void showTicketDialog() {
        // Dismisses any dialog still open before it builds a new one, so only one ticket dialog is
        // on screen at a time.
        DialogUtils.dismissSafely(ticketDialog);
        ticketDialog = new TicketReceiveDialog(getActivity(), true);
        // The offset is the banner's height plus its current bottom margin, so it follows any
        // change made by updateBottomMargin.
        ticketDialog.setExtraOffset(
                banner.getHeight() + ((RelativeLayout.LayoutParams) banner.getLayoutParams()).bottomMargin);
        ticketDialog.setSource(getSourcePath());
        ticketDialog.setCouponResponse(couponResponse);
        ticketDialog.setListener(ticketReceiveCallback);
        ticketDialog.show();
    }

    private TicketReceiveCallback<ListenBookTicketReceiveResponse> ticketReceiveCallback =
            new TicketReceiveCallback<ListenBookTicketReceiveResponse>() {
        @Override
        public void onResult(ListenBookTicketReceiveResponse response) {
            if (ListenBookTicketUtils.isReceiveSuccess(response)) {
                AudioBookNavigator.openTopicWeb(getDelegateFragment());
            }
        }
    };

    private void updateBannerVisibility(ListenBookCouponBatchResponse response) {
        // The unusable check comes first, so an unusable batch hides the banner even if it also
        // counts as qualified; the banner is visible only for a batch that is usable and
        // qualified.
        if (ListenBookTicketHelper.isBatchUnusable(response)) {
            banner.setVisibility(View.GONE);
        } else if (ListenBookTicketHelper.isBatchQualified(response)) {
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    protected ListenBookCouponBatchResponse couponResponse;

    private TicketBatchCallback ticketListener = new TicketBatchCallback() {

        @Override
        public void onCouponBatchLoaded(ListenBookCouponBatchResponse response) {
            super.onCouponBatchLoaded(response);

            // Keeps the batch so that a later dialog can be given it through setCouponResponse.
            couponResponse = response;

            // 是否显示banner
            updateBannerVisibility(response);
        }

        @Override
        public void onTicketLoaded(MyListenBookTicketResponse response) {
            super.onTicketLoaded(response);
        }

        @Override
        public void onTicketReceived(ListenBookTicketReceiveResponse response) {
            super.onTicketReceived(response);
            if (ListenBookTicketUtils.isReceiveSuccess(response)) {
                // Once a ticket is claimed, the stored batch is dropped, and visibility is worked
                // out again from null.
                couponResponse = null;
                // 是否显示banner
                updateBannerVisibility(ProgramNavBannerFragment.this.couponResponse);
            }
        }

        @Override
        public void onCountLoaded(int count) {
            super.onCountLoaded(count);
            couponResponse = null;
            // 是否显示banner
            updateBannerVisibility(ProgramNavBannerFragment.this.couponResponse);
        }
    };

    // 是否已请求过券的状态
    private boolean requested = false;

    /**
     * The requested flag lets a refresh run once until someone forces it. onFragmentShow passes
     * false, so the first show calls refreshGetStatus and later shows do nothing;
     * refreshTickets(true) clears the flag and refreshes again.
     */
    protected void refreshTickets(boolean force) {
        if (force) {
            requested = false;
        }
        if (requested) {
            return;
        }
        requested = true;
        ListenBookTicketManager.getInstance().refreshGetStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog here so that it does not outlive the fragment's views.
        DialogUtils.dismissSafely(ticketDialog);
        ListenBookTicketManager.getInstance().startGetTicket(ticketListener);
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        refreshTickets(false);
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
    }
}
