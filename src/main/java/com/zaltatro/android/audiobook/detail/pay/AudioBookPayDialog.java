/*
 * Builds an audiobook purchase dialog that lists purchase options in a two-column grid and
 * switches the lower controls to match the selected option. The constructor inflates the body,
 * looks up the views and wires throttled click handlers. onCreate then loads the options,
 * preselects the first one and runs setPayInfo, which drives refreshViews and its chain of update
 * methods. The category type, the channel code in albumId, the ticket and coupon responses and the
 * whole-price data are shared state read by every update method, and the ticket and price
 * callbacks rerun the matching updates. Presenters and the EventBus subscription start on attach
 * and are released on detach.
 */
package com.zaltatro.android.audiobook.detail.pay;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.AudioBookListPayActivity;
import com.zaltatro.android.audiobook.detail.MySkinBuyKnowLinearLayout;
import com.zaltatro.android.audiobook.detail.pay.purchase.PurchaseDialog;
import com.zaltatro.android.audiobook.detail.pay.purchase.ResultCallback;
import com.zaltatro.android.audiobook.detail.pay.purchase.TicketDialog;
import com.zaltatro.android.audiobook.detail.pay.widget.PurchasedTitleLinLayout;
import com.zaltatro.android.audiobook.programselect.widget.ProgramSelectSwitchIcon;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.ListenBookTicketManager;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.statistics.kpi.playsource.FeeSourceHelper;
import com.zaltatro.common.feeswitch.DirectJumpDialogManager;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.feeswitch.event.VipStateChangedEvent;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.button.StateFactory;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.audiobook.detail.widget.NameHolder;
import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;
import com.zaltatro.framework.statistics.kpi.playsource.LongAudioFeeSource;
import com.zaltatro.framework.musicfees.audiobook.AudioBookWholePriceEntity;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 付费对话框主类
 */
public class AudioBookPayDialog extends PurchaseDialog implements PayItemListener {
    @Override
    protected View createTitleView() {
        // Inflated against the title area only for its layout params. titleLayout is kept because
        // updateTitleText writes to it, so it must be set before the first refreshViews.
        titleView = LayoutInflater.from(getContext()).inflate(R.layout.a6n, getTitleArea(), false);
        titleLayout = (PurchasedTitleLinLayout) titleView.findViewById(R.id.gqx);
        return titleView;
    }

    View titleView;
    private KGCommRecyclerView recyclerView;
    private PayItemAdapter pageAdapter;
    private ViewGroup payTypeArea;
    private KGCommonButton confirmButton;
    private ViewGroup ticketArea;
    private ViewGroup couponArea;
    private TextView receiveTicketText;
    private View couponHintView;
    private ViewGroup ticketToggleArea;
    private TextView ticketHintText;
    private ProgramSelectSwitchIcon ticketSwitch;
    private ViewGroup payButtonArea;
    private TextView payMethodText;
    private KGCommonButton payButton;
    private KGCommonButton couponButton;
    private PurchasedTitleLinLayout titleLayout;
    /**
     * Prebuilt button states that updateButtonState swaps between. The numeric arguments are
     * passed to StateFactory as they stand.
     */
    private AbsButtonState disabledState = StateFactory.create(null, 8, 5, 1, false);
    private AbsButtonState enabledState = StateFactory.create(null, 1, 0, 0, true);
    private AbsFrameworkActivity activity2;
    View contentView;

    //选择支付方式
    private ResultCallback payTypeListener = new ResultCallback() {
        @Override
        public void onResult(int value) {
            // A repeated pick of the current code is ignored. Otherwise the new code is stored and
            // both the channel label and the pay button label are redrawn, since updateConfirmText
            // depends on albumId.
            if (value == albumId) return;
            albumId = value;
            updatePayMethodText();
            updateConfirmText();
        }
    };


    //领取听书券
    private TicketReceiveCallback ticketCallback = new TicketReceiveCallback() {
        @Override
        public void onResult(Object response) {
            // Unchecked cast: any other response type would throw ClassCastException here.
            handleReceive((ListenBookTicketReceiveResponse) response);
        }

        public void handleReceive(ListenBookTicketReceiveResponse listenBookTicketReceiveResponse) {
            // Closes the progress dialog that receiveTicket2 opened, whatever the outcome.
            activity.dismissProgressDialog();
            // On success the cached coupon batch is cleared and a new ticket query is started with
            // no callback, before the ticket area is recomputed.
            if (ListenBookTicketUtils.isReceiveSuccess(listenBookTicketReceiveResponse)) {
                couponResponse = null;
                ListenBookTicketManager.getInstance().queryMyTickets((TicketReceiveCallback) null);
                updateTicketViews();
            }
        }
    };


    /**
     * 创建购买对话框
     */
    public AudioBookPayDialog(AbsFrameworkActivity context) {
        // Order matters. The body must be inflated and added before initViews, because initViews
        // finds views through the dialog's findViewById. bindClickListeners needs the views that
        // initViews assigned. Data loading waits until onCreate.
        super(context);
        activity2 = context;
        configWindow(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.a6l, (ViewGroup) getBodyView(), false);
        addBodyView(contentView);
        setTitleDividerVisible(false);
        initViews(contentView);
        bindClickListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the constructor has built and found all views, so loadData can fill the
        // adapter and update them.
        loadData();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each presenter is started only if it is non-null. The EventBus registration here is
        // paired with the unregister in onDetachedFromWindow, so attach and detach must stay
        // balanced.
        if (ticketPresenter != null)
            ticketPresenter.start();
        if (wholeBuyPresenter != null)
            wholeBuyPresenter.start();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(NameHolder nameHolder) {
        // Closes the dialog on this event, whatever option is selected.
        dismiss();
    }

    public void onEventMainThread(AudioBookRefreshEvent audioBookRefreshEvent) {
        // A refresh event also closes the dialog outright instead of redrawing it.
        dismiss();
    }

    public void onEventMainThread(VipStateChangedEvent feeSwitchEvent) {
        // Acts only when the user is now a listening VIP and the confirm button, which only the
        // type 0 option shows, is visible. It then sends the restart broadcast for feeInfo and
        // closes the dialog. Other VIP changes are ignored.
        if (ListenBookVipUtils.isListenBookVip() && PlayerUtils.isViewVisible(confirmButton)) {
            ListenBookTicketUtils.sendRestartFeeBroadcast(feeInfo);
            dismiss();
        }
    }

    @Override
    public void onWholePriceLoaded(AudioBookWholePriceEntity data) {
        // After the superclass handles the price, valid data updates the whole-purchase entry in
        // the grid with its count and price. The pay button state is then recomputed from
        // wholePriceData.
        super.onWholePriceLoaded(data);
        if (data != null && data.hasValidData() && pageAdapter != null) {
            pageAdapter.updateAmount(data.getData().getWhole_buy_num(), data.getData().getWhole_buy_price());
        }
        updateButtonState();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Recomputes the pay button label on each visibility change, so the top-up versus buy
        // choice reflects canAffordWhole at that moment.
        updateConfirmText();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ticketPresenter != null)
            ticketPresenter.cancelSubscriptions();
        if (wholeBuyPresenter != null)
            wholeBuyPresenter.cancelSubscriptions();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemSelected(ItemInfo item) {
        // Null, or the same item by reference as the current category, is ignored. A reselect
        // therefore neither reports statistics again nor reloads the price.
        if (item == null || item == category) return;
        setPayInfo(item);
    }

    /**
     * 设置购买信息
     */
    private void setPayInfo(ItemInfo item) {
        // Statistics are reported before the type check, so type 3 clicks are counted even though
        // they leave category unchanged and only open the list purchase page.
        reportStatistics(item);
        if (item.getType() == 3) {
            //跳转至购买页
            jumpToPayActivity();
            return;
        }
        category = item;
        if (pageAdapter != null) {
            pageAdapter.selectItem(category);
        }
        // For the whole-purchase type 2, the price is fetched only when none is cached. With a
        // cached price, updateButtonState can act on it right away.
        if (getCategoryType() == 2) {
            if (wholePriceData == null) {
                loadWholePrice(false);
            }
        }
        refreshViews();
    }

    /**
     * 报统计
     */
    private void reportStatistics(ItemInfo item) {
        // Item types 0 to 4 each map to their own trace key. Any other type leaves event null and
        // nothing is sent. Every event carries the fee type as ivar1.
        StatisticsEvent event = null;
        switch (item.getType()) {
            case 0: //vip权益
                event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PAY_STATS_TYPE_0);
                break;
            case 1: //单集或部分集数
                event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PAY_STATS_TYPE_1);
                break;
            case 2: //全集
                event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PAY_STATS_TYPE_2);
                break;
            case 3:
                event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PAY_STATS_TYPE_3);
                break;
            case 4:
                event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PAY_STATS_TYPE_4);
                break;
        }
        if (event != null) {
            event.setIvar1(String.valueOf(getFeeType()));
            StatisticsReporter.report(event);
        }
    }

    private void refreshViews() {
        // Order matters: updatePayTypeViews reads ticketArea visibility, which updateTicketViews
        // sets just before it.
        updateTitleText();
        updateTicketViews();
        updatePayTypeViews();
        updatePayMethodText();
    }

    private void updateTitleText() {
        // Type 0 gets a fixed VIP title, type 4 the album name and type 2 a fixed whole-purchase
        // title. Every other type builds a three-part title from element 1 of
        // SongNameParser.parse, so the parse result must hold at least two elements.
        if (getCategoryType() == 0) {
            titleLayout.showTitle("开通听书会员免费听", 2);
        } else if (getCategoryType() == 4) {
            titleLayout.showTitle(feeInfo.getAlbumName(), 1);
        } else {
            if (getCategoryType() == 2) {
                titleLayout.showTitle("购买当前已更新但未购买的全部集数", 1);
            } else {
                String s[] = SongNameParser.parse(feeInfo.getDisplayName());
                titleLayout.showThreeParts("从", s[1], "开始购买");
            }
        }
    }

    private void updateTicketViews() {
        // Only type 1 can show the ticket area. It needs canCloseByBack() to be true and either a
        // qualified coupon batch or usable tickets. Usable tickets win: the toggle row shows the
        // ticket count. Otherwise the coupon receive row shows.
        if (getCategoryType() == 0) {
            PlayerUtils.hideViews(ticketArea);
        } else if (getCategoryType() == 1) {
            if (canCloseByBack()
                    && (ListenBookTicketHelper.isBatchQualified(couponResponse) || ListenBookTicketHelper.hasUsableTickets(ticketResponse))) {
                PlayerUtils.showViews(ticketArea);
                if (ListenBookTicketHelper.hasUsableTickets(ticketResponse)) {
                    PlayerUtils.showViews(ticketToggleArea);
                    PlayerUtils.hideViews(couponArea, couponHintView);
                    ticketHintText.setText(
                            KGCommonApplication.getContext().getString(
                                    com.zaltatro.common.R.string.kg_program_purchase_use_ticket_format,
                                    ListenBookTicketHelper.getUsableTicketCount(ticketResponse)
                            )
                    );
                    // Each refresh resets the switch to off. A ticket or coupon callback therefore
                    // drops a prior opt-in, and the next updatePayTypeViews shows the pay row
                    // instead of the coupon button.
                    ticketSwitch.setSelected(false);
                } else {
                    PlayerUtils.showViews(couponArea, couponHintView);
                    PlayerUtils.hideViews(ticketToggleArea);
                }
            } else {
                PlayerUtils.hideViews(ticketArea);
            }
        } else {
            PlayerUtils.hideViews(ticketArea);
        }
    }

    private void updatePayTypeViews() {
        // Type 0 shows the VIP area, and the confirm label depends on whether a daily quota
        // remains. For other types, when the ticket area is visible, the switch decides between
        // the coupon button (on) and the pay row (off).
        if (getCategoryType() == 0) {
            PlayerUtils.showViews(payTypeArea);
            PlayerUtils.hideViews(payButton, payButtonArea, couponButton);
            confirmButton.setText(PurchaseUtils.getContinueButtonText(ListenBookVipUtils.hasDailyQuota()));
        } else {
            PlayerUtils.showViews(payButton, payButtonArea);
            PlayerUtils.hideViews(payTypeArea);
            if (PlayerUtils.isViewVisible(ticketArea)) {
                if (ticketSwitch.isSelected()) {
                    PlayerUtils.showViews(couponButton);
                    PlayerUtils.hideViews(payButton, payButtonArea);
                } else {
                    PlayerUtils.hideViews(couponButton);
                    PlayerUtils.showViews(payButton, payButtonArea);
                }
            } else {
                PlayerUtils.hideViews(couponButton);
            }
            // Run after the visibility changes, because both methods skip their work while
            // payButton is hidden.
            updateConfirmText();
            updateButtonState();
        }
    }

    private void updateConfirmText() {
        // For example, albumId 0 with canAffordWhole false gives the top-up label, while albumId
        // 41 gives the buy label whatever the balance.
        if (PlayerUtils.isViewVisible(payButton)) {
            if (albumId == 0 && !canAffordWhole()) {
                payButton.setText("酷币充值");
            } else {
                payButton.setText("立即购买");
            }
        }
    }

    private void updateButtonState() {
        if (!PlayerUtils.isViewVisible(payButton)) return;
        // For type 2, a cached whole price of zero or less disables the button. With no price
        // cached yet it stays enabled until onWholePriceLoaded runs this again.
        if (getCategoryType() == 2) {
            if (wholePriceData != null && wholePriceData.getWhole_buy_price() <= 0) {
                payButton.setButtonState(disabledState);
            } else {
                payButton.setButtonState(enabledState);
            }
        } else {
            payButton.setButtonState(enabledState);
        }
    }

    private void initViews(View contentView) {
        recyclerView = (KGCommRecyclerView) findViewById(R.id.gqi);
        pageAdapter = new PayItemAdapter(activity2, this);
        // The adapter is attached and configured before setAdapter, and it is also the span source
        // for createLayoutManager.
        pageAdapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(createLayoutManager());
        addItemDecoration();
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        recyclerView.setAdapter(pageAdapter);
        payTypeArea = (ViewGroup) findViewById(R.id.gqj);
        confirmButton = (KGCommonButton) findViewById(R.id.gni);
        ticketArea = (ViewGroup) findViewById(R.id.gq0);
        couponArea = (ViewGroup) findViewById(R.id.gqk);
        receiveTicketText = (TextView) findViewById(R.id.gql);
        couponHintView = findViewById(R.id.gqm);
        ticketToggleArea = (ViewGroup) findViewById(R.id.gqn);
        ticketHintText = (TextView) findViewById(R.id.gqo);
        ticketSwitch = (ProgramSelectSwitchIcon) findViewById(R.id.gqp);
        payButtonArea = (ViewGroup) findViewById(R.id.gqq);
        payMethodText = (TextView) findViewById(R.id.gqr);
        payButton = (KGCommonButton) findViewById(R.id.gof);
        couponButton = (KGCommonButton) findViewById(R.id.gqs);

        MySkinBuyKnowLinearLayout buyKnowLayout = (MySkinBuyKnowLinearLayout) findViewById(R.id.glj);
        buyKnowLayout.setFragment(activity2);
        buyKnowLayout.setOnBiClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in click tracking is swallowed so the fee-type report below still
                // runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                reportBiClick(v);
            }

            public void reportBiClick(View v) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.BI_CLICK).setIvar1(String.valueOf(getFeeType())));
            }
        });
    }

    /**
     * 载入数据
     */
    private void loadData() {
        // A null or empty option list closes the dialog at once. setPayInfo is called directly
        // because onItemSelected would ignore an item equal to category. If the first item is type
        // 3, the list page opens immediately.
        List<ItemInfo> items = PayItemFactory.createPayItems(feeInfo);
        if (CollectionUtils.isNotEmpty(items)) {
            category = items.get(0);
            pageAdapter.setItems(items);
            pageAdapter.notifyDataSetChanged();
            setPayInfo(category);
        } else {
            dismiss();
        }
    }

    private void bindClickListeners() {
        // Each click stream keeps only the first click in any 500 ms window, which blocks double
        // submits. The receive, coupon, confirm and pay clicks do nothing when not logged in. The
        // toggle and channel rows work without login.
        RxViewUtil.clicks(receiveTicketText)
                .throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!MusicStoreUtils.isLoggedIn(activity2)) {
                    return;
                }
                receiveTicket2();
            }
        });
        RxViewUtil.clicks(couponButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!MusicStoreUtils.isLoggedIn(activity2)) {
                    return;
                }
                useTicket3();
            }
        });
        RxViewUtil.clicks(ticketToggleArea)
                .throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                toggleTicketSwitch();
            }
        });
        RxViewUtil.clicks(confirmButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!MusicStoreUtils.isLoggedIn(activity2)) {
                    return;
                }
                startRecharge();
            }
        });
        RxViewUtil.clicks(payButtonArea)
                .throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showPayChannel();
            }
        });
        RxViewUtil.clicks(payButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!MusicStoreUtils.isLoggedIn(activity2)) {
                    return;
                }
                onPayClick();
            }
        });
    }

    private GridLayoutManager createLayoutManager() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter decides per position whether an entry takes one or both of the two
                // columns.
                return pageAdapter.getSpanSize(position, 2);
            }
        });
        return manager;
    }

    private void addItemDecoration() {
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * 跳转至购买页
     */
    private void jumpToPayActivity() {
        // Without login nothing happens, not even hiding. Otherwise the dialog is hidden first,
        // then the list purchase page starts with fee, album, episode and funnel data, and funnel
        // index 30003 is reported.
        if (!MusicStoreUtils.isLoggedIn(activity2)) {
            return;
        }
        //1.收起当前购买框
        DirectJumpDialogManager.getInstance().hidePopDialog(this);
        //2.打开购买页
        Bundle bundle = new Bundle();
        bundle.putString("detailJson", feeInfo.toJson());
        bundle.putInt("album_id", feeInfo.getAlbumId());
        bundle.putString("kubibalance", UserPrefs.getVipCardExpire());
        bundle.putInt("currentNum", feeInfo.getCurrentNum());
        bundle.putString("currentHash", feeInfo.getCurrentHash());
        bundle.putString("fo", feeInfo.getExtraData());
        FeeSourceHelper.putFeeOriginSource(bundle, getKpiEntity().getFeeSourceId());
        bundle.putString("funnelHash", this.getKpiEntity().getValue());
        FragmentLauncher.start(AudioBookListPayActivity.class, bundle);
        FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30003)));
    }

    /**
     * 切换听书券开关
     */
    private void toggleTicketSwitch() {
        // Flips the switch, then recomputes which of the coupon button and pay row is visible.
        if (ticketSwitch.isSelected()) {
            ticketSwitch.setSelected(false);
        } else {
            ticketSwitch.setSelected(true);
        }
        updatePayTypeViews();
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.TICKET_SWITCH_CLICK).setIvar1(String.valueOf(getFeeType())));
    }

    /**
     * 购买点击事件
     */
    private void onPayClick() {
        // Types 1, 2 and 4 start their own purchase flow, each with its own funnel index. Any
        // other type starts nothing but still reports the pay click below.
        switch (getCategoryType()) {
            case 1:
                requestTicketPreview();
                FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30002)));
                break;
            case 2:
                buyWhole();
                FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30005)));
                break;
            case 4:
                buyWholeWithoutWholePrice();
                FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30011)));
                break;
        }
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PAY_BUTTON_CLICK).setIvar1(String.valueOf(getFeeType())));
    }

    /**
     * 显示支付渠道
     */
    private void showPayChannel() {
        // The picker gets the current code and returns the user's choice through payTypeListener.
        TicketDialog dialog = new TicketDialog(activity, payTypeListener, albumId);
        dialog.showDialog();
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PAY_CHANNEL_CLICK).setIvar1(String.valueOf(getFeeType())));
    }

    /**
     * 更新具体支付通道
     */
    private void updatePayMethodText() {
        String text;
        int iconRes;
        // Codes 41 and 60 pick their own icon and label. Every other code, 0 included, uses the
        // default. Bounds are set to an 18 dp square because setCompoundDrawables uses the
        // drawable's bounds as given.
        switch (albumId) {
            case 41:
                iconRes = R.drawable.cfs;
                text = "支付宝";
                break;
            case 60:
                iconRes = R.drawable.cfv;
                text = "微信";
                break;
            default:
                iconRes = R.drawable.c5v;
                text = "酷币";
                break;
        }
        Drawable drawable = activity.getResources().getDrawable(iconRes);
        int size = DisplayUtil.dipToPixels(activity, 18.0F);
        drawable.setBounds(0, 0, size, size);
        payMethodText.setText(text);
        payMethodText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 开始充值
     */
    private void startRecharge() {
        // The dialog is hidden before the jump to the VIP center, and the click and funnel index
        // 30001 are reported after it.
        DirectJumpDialogManager.getInstance().hidePopDialog(this);
        VipJumpHelper.jumpToVipCenter(getKpiEntity());
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.START_RECHARGE_CLICK).setIvar1(String.valueOf(getFeeType())));
        FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30001)));
    }

    /**
     * 领取听书券
     */
    private void receiveTicket2() {
        // The progress dialog stays up until ticketCallback's handler closes it.
        activity.showProgressDialog(PageIdHelper.getPageId(activity), 4, false);
        ListenBookTicketManager.getInstance().startGetTicketWithSource(ticketCallback, "听书券领取成功");
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.TICKET_RECEIVE_CLICK).setIvar1(String.valueOf(getFeeType())));
    }

    /**
     * 使用听书券
     */
    private void useTicket3() {
        useTicket2();
        // Reports the same key as onPayClick but tags svar1 as coupon so the two paths can be told
        // apart.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PAY_BUTTON_CLICK).setIvar1(String.valueOf(getFeeType())).setSvar1("coupon"));
    }

    @Override
    public void onCouponBatchLoaded(ListenBookCouponBatchResponse response) {
        super.onCouponBatchLoaded(response);
        // After the superclass handles the batch, the ticket area is recomputed, which may switch
        // between the coupon and toggle rows.
        updateTicketViews();
    }

    @Override
    public void onTicketLoaded(MyListenBookTicketResponse response) {
        super.onTicketLoaded(response);
        // A new ticket list can show or hide the toggle row and its count. This also resets the
        // switch to off.
        updateTicketViews();
    }
}
