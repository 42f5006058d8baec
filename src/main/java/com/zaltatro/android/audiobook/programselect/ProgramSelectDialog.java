/*
 * Lets the user download a selection of audiobook programs and picks which buttons to show from
 * the fee state of the loaded songs: a VIP button, a ticket use-or-receive button and a download
 * button. refreshContent loads the lists and counters from the LoadProgramModeDelegate first; each
 * UI part then reads them. Ticket and coupon loads from the base class run refreshButtons again,
 * and ProgramRefreshEvent posts on the EventBus refresh the title and switch. The download button
 * either opens a ProgramBuyDialog for a batch purchase or hands the download to the delegate and
 * dismisses. Both that path and ticket use first write the check and switch flags into the
 * delegate. A successful ticket redemption records the fee locally and posts a ProgramBuyState.
 */
package com.zaltatro.android.audiobook.programselect;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.detail.MySkinBuyKnowLinearLayout;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.audiobook.programselect.buy.ProgramBuyDialog;
import com.zaltatro.android.audiobook.programselect.buy.ProgramBuyState;
import com.zaltatro.android.audiobook.programselect.buy.ProgramRefreshEvent;
import com.zaltatro.android.audiobook.programselect.widget.ProgramSelectSwitchIcon;
import com.zaltatro.android.audiobook.ticket.PayJsonBuilder;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.vip.VipTextUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.MusicTypeFlags;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.feeswitch.state.ButtonState;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.musicfees.ui.dialog.LoadProgramModeDelegate;
import com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract.BuyListener;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 下载节目弹窗
 */
public class ProgramSelectDialog extends ListenBookTicketDialog {
    View contentView;
    View titleView;
    private final String logTag = "ProgramSelectDialog";


    /**
     * Taken from the delegate's view; receives the cancel, download-count and ticket-button
     * callbacks.
     */
    private BuyListener presenter;
    //单品批量支付开关
    private boolean switchOn = false;
    /**
     * Starts selected; initCheckState pushes this value to the icon.
     */
    private boolean checkOn = true;
    private List<QueueItem<KGSong>> programList;
    private List<QueueItem<KGSong>> songList;
    /**
     * The subset handed to ProgramBuyDialog and to the delegate by downloadSelected.
     */
    private List<QueueItem<KGSong>> purchasableSongs;
    private boolean hasFeeSongs = false;
    /**
     * Kept in hundredths; refreshButtons divides by 100 for display.
     */
    private int totalPrice = 0;

    /**
     * Songs whose fee task is single-buy; the ticket paths read element 0, which is reached only
     * when canReceiveTicket holds and this list has exactly one entry.
     */
    private List<QueueItem<KGSong>> ticketSongs = new ArrayList<>();
    //免费歌曲数量
    private int freeSongCount = 0;
    //收费歌曲数量
    private int paidCount = 0;
    private ViewGroup checkLayout;
    private ImageView checkIcon;
    private ProgramSelectSwitchIcon switchIcon;
    private Subscription subscription = null;
    private MySkinBuyKnowLinearLayout buyKnowLayout;
    private AbsFrameworkActivity activity3;
    private LoadProgramModeDelegate songSource;
    private ViewGroup switchLayout;
    private KGCommonButton freeDownloadButton;
    private KGCommonButton feeDownloadButton;
    private KGCommonButton ticketButton;
    private TextView titleText;
    private TextView subtitleText;
    private TextView priceText;
    private LinearLayout titleLayout;
    private TextView batchTipView;

    public ProgramSelectDialog(AbsFrameworkActivity context, LoadProgramModeDelegate programDelegate) {
        super(context);

        this.activity3 = context;
        songSource = programDelegate;
        presenter = programDelegate.getView();

        // bindViews must run before initCheckState, bindListeners and refreshContent, because
        // those read the view fields it sets; refreshContent also reads the title views cached by
        // createTitleView.
        initDialog();

        contentView = LayoutInflater.from(context).
                inflate(R.layout.a72, (ViewGroup) getBodyView(), false);
        setBodyView(contentView);

        bindViews(contentView);
        initCheckState();
        bindListeners();
        refreshContent();

        adjustDivider();
        // Paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);

        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PROGRAM_SELECT_SHOW).setFo(songSource.getFirstSongPath()));
    }

    @Override
    public KpiEvent getKpiEntity() {
        // The KPI entity with a level added; reportKpi, onTicketButtonClick and downloadSelected
        // build their reports on it.
        return super.getKpiEntity().setLevel(20002);
    }

    public void refreshContent() {
        // loadSongs must come first because every later step reads its lists and counts;
        // updateBatchTip runs after refreshBookName, so its title visibility is the one left in
        // place.
        loadSongs();
        refreshButtons();
        refreshSwitchState();
        updateTitleTips();
        refreshBookName();
        updateBatchTip();
    }


    private void adjustDivider() {
        View div = getLayout().findViewById(R.id.dxa);

        if (div != null) {
            // Sets 23dp side margins and a 1dp height, converted to pixels for this activity.
            int padding = DisplayUtil.dipToPx(activity3, 23);
            LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams) div.getLayoutParams();
            parmas.setMargins(padding, 0, padding, 0);
            parmas.height = DisplayUtil.dipToPx(activity3, 1);
            div.setLayoutParams(parmas);
        }

        //默认隐藏
        View playBtn = findViewById(R.id.b63);
        if (playBtn != null) {
            playBtn.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the background container and pins the check row to the parent's left; false hides
     * the container and centres the row. refreshButtons calls it once per branch.
     */
    private void alignCheckLayout(boolean alignLeft) {
        LinearLayout checkLayout = (LinearLayout) findViewById(R.id.grk),
                checkLayoutBg = (LinearLayout) findViewById(R.id.gro);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkLayout.getLayoutParams();

        if (alignLeft) {
            checkLayoutBg.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            checkLayoutBg.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops EventBus from delivering refresh events to a dialog no longer attached.
        EventBus.getDefault().unregister(this);
        SubscriptionUtils.unsubscribe(subscription);
        if (DebugLog.DEBUG) {
            DebugLog.log(logTag, "onDetachedFromWindow:");
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // The presenter hears about the cancel only after the base dialog has handled it.
        presenter.onCancel();

        StatisticsReporter.reportTrace(EasyTraceKeys.PROGRAM_SELECT_CANCEL);
    }

    /**
     * EventBus delivers this on the main thread by its method-name convention; it refreshes only
     * the title and switch, not the song lists or buttons.
     */
    public void onEventMainThread(ProgramRefreshEvent event) {
        refreshBookName();
        refreshSwitchState();
    }

    /**
     * Example: A is a fee item and not free, B is a fee item and free, C has no fee task. A and B
     * each add to freeSongCount, giving 2, only A adds to paidCount, giving 1, and C is skipped.
     */
    private void loadSongs() {
        programList = songSource.getSongs();
        songList = ItemInfo.toSongItems(programList);
        purchasableSongs = ItemInfo.filterPurchasable(songList);

        hasFeeSongs = ItemInfo.hasFee(songList);
        totalPrice = ItemInfo.totalPriceOf(songList);

        ticketSongs.clear();

        for (QueueItem<KGSong> item : songList) {
            // Items without a fee task affect no counter and never enter ticketSongs.
            if (item.getFeeTask() != null) {
                if (MusicTypeFlags.isFeeItem(item.getFeeTask())) {
                    freeSongCount++;
                    if (!MusicFeeUtils.isFree(item.getFeeTask())) {
                        paidCount++;
                    }
                }
                // The single-buy check is separate from the fee-item check, so an item can land in
                // ticketSongs without being counted.
                if (PurchaseUtils.isSingleBuy(item.getFeeTask())) {
                    ticketSongs.add(item);
                }
            }
        }
    }

    /**
     * Three songs with paidCount 3 give true; an empty list gives false even though 0 equals 0.
     */
    private boolean allNeedPay() {
        return CollectionUtils.isNotEmpty(songList) &&
                songList.size() == paidCount;
    }

    /**
     * Same test as batchTicket in refreshButtons; used here to decide whether reportKpi sends
     * anything.
     */
    private boolean canBatchPurchase() {
        return totalPrice > 0 &&
                ItemInfo.checkBatch(hasFeeSongs, ItemInfo.countPaid(songList));
    }

    private boolean hasFreeSongs() {
        return freeSongCount > 0;
    }

    /**
     * No KPI is sent while the decor view is hidden. super.show() goes through
     * ListenBookTicketDialog.show, which shows the base dialog and runs checkTicket.
     */
    public void showDialog() {
        //弹窗未被隐藏时才上报
        if (!HideDialogUtils.isDecorViewGone(this)) {
            reportKpi();
        }
        super.show();
    }

    @Override
    protected boolean canCloseByBack() {
        // Ties back-closing to ticket availability; checkTicket also uses it to decide whether to
        // refresh the get status.
        return canReceiveTicket();
    }

    @Override
    protected JSONArray getTicketJson() {
        // Throws IndexOutOfBoundsException if ticketSongs is empty; useTicket is bound only when
        // canReceiveTicket holds, which requires exactly one entry.
        return PayJsonBuilder.buildSongJson(ticketSongs.get(0));
    }

    @Override
    protected void useTicket() {
        // Unlike downloadSelected, passes the full songList rather than purchasableSongs, then the
        // current flags, before redeeming.
        songSource.setSongLists(programList, songList);
        songSource.setPaymentFlags(checkOn, switchOn);
        super.useTicket();
    }

    private void refreshButtons() {
        if (totalPrice > 0) {
            priceText.setVisibility(View.VISIBLE);
            // Float division, so a totalPrice of 250 shows as ￥2.5.
            priceText.setText("￥" + totalPrice / 100f);
        } else {
            priceText.setVisibility(View.GONE);
        }

        // When every song is paid, only the VIP-text button stays visible and both download
        // buttons are hidden.
        if (allNeedPay()) {
            //隐藏下载按钮
            freeDownloadButton.setVisibility(View.GONE);
            feeDownloadButton.setVisibility(View.GONE);

            ticketButton.setVisibility(View.VISIBLE);
            ticketButton.setText(VipTextUtils.getVipStatusText(ListenBookVipUtils.hasDailyQuota()));
            ticketButton.setButtonState(new ButtonState());
        } else {
            //需要显示的按钮
            boolean hasFreeSongs = hasFreeSongs();
            List<View> shownButtons = new ArrayList<>();

            if (hasFreeSongs) {
                ticketButton.setVisibility(View.VISIBLE);
                ticketButton.setText(VipTextUtils.getVipStatusText(ListenBookVipUtils.hasDailyQuota()));
                ticketButton.setButtonState(new ButtonState());
                shownButtons.add(ticketButton);
            }

            boolean canReceiveTicket = canReceiveTicket();
            if (canReceiveTicket) {
                // This local shadows the ticketButton field inside the block. The free button is
                // used when the VIP-text button is absent, otherwise the fee button; the checks at
                // the end use the field.
                KGCommonButton ticketButton = !hasFreeSongs ?
                        freeDownloadButton : feeDownloadButton;
                shownButtons.add(ticketButton);
                ticketButton.setVisibility(View.VISIBLE);

                if (ListenBookTicketHelper.hasUsableTickets(ticketResponse)) {
                    ticketButton.setText("使用1张听书券");
                    // throttleFirst accepts a tap and ignores further taps for one second.
                    RxViewUtil.clicks(ticketButton)
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe(new Action1() {
                                           @Override
                                           public void call(Object o) {
                                               //使用听书券兑换
                                               useTicket();
                                           }
                                       }
                            );
                } else if (ListenBookTicketHelper.isBatchQualified(couponResponse)) {
                    ticketButton.setText(KGCommonApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_program_ticket_receive_btn_text));
                    RxViewUtil.clicks(ticketButton)
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe(new Action1() {
                                           @Override
                                           public void call(Object o) {
                                               //立即领取1张听书券
                                               receiveTicket();
                                           }
                                       }
                            );
                }
            }

            // Same condition as canBatchPurchase; it only chooses the download label.
            boolean batchTicket = totalPrice > 0 &&
                    ItemInfo.checkBatch(hasFeeSongs, ItemInfo.countPaid(songList));

            View downloadButton;
            TextView downloadText;

            // Neither a ticket nor a VIP-text button is shown, so the free button is the download
            // button and the check row is centred.
            if (!canReceiveTicket && !hasFreeSongs) {
                downloadButton = freeDownloadButton;
                downloadText = freeDownloadButton;
                alignCheckLayout(false);
            } else if (canReceiveTicket && hasFreeSongs) {
                alignCheckLayout(true);
                downloadText = (TextView) findViewById(R.id.grp);
                downloadButton = findViewById(R.id.gro);
            } else {
                // Exactly one of the two is shown. With a ticket button the free button is taken;
                // without one only the VIP-text button is shown. Either way the fee button stays
                // free for downloading.
                downloadButton = feeDownloadButton;
                downloadText = feeDownloadButton;
                alignCheckLayout(false);
            }

            downloadButton.setVisibility(View.VISIBLE);
            shownButtons.add(downloadButton);

            // Both branches hide buyKnowLayout; only the label differs between fee and free
            // download.
            if (batchTicket) {
                buyKnowLayout.setVisibility(View.GONE);
                downloadText.setText(com.zaltatro.common.R.string.kg_program_sel_fee_download);
            } else {
                buyKnowLayout.setVisibility(View.GONE);
                downloadText.setText(com.zaltatro.common.R.string.kg_program_sel_free_download);
            }
            RxViewUtil.clicks(downloadButton)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Action1() {
                                   @Override
                                   public void call(Object o) {
                                       downloadSelected();
                                   }
                               }
                    );

            // Any button not collected in shownButtons during this pass is hidden, so a button
            // shown on an earlier refresh does not stay visible.
            if (!shownButtons.contains(ticketButton)) {
                ticketButton.setVisibility(View.GONE);
            }
            if (!shownButtons.contains(feeDownloadButton)) {
                feeDownloadButton.setVisibility(View.GONE);
            }
            if (!shownButtons.contains(freeDownloadButton)) {
                freeDownloadButton.setVisibility(View.GONE);
            }
        }
    }

    //单条下载任务才可以领券
    private boolean canReceiveTicket() {
        // Example: one program, one single-buy song, no usable ticket but a qualified coupon batch
        // gives true, and refreshButtons shows the receive label.
        return programList.size() == 1 &&
                ticketSongs.size() == 1 &&
                (ListenBookTicketHelper.hasUsableTickets(ticketResponse) ||
                        ListenBookTicketHelper.isBatchQualified(couponResponse));
    }

    private void reportKpi() {
        if (!canBatchPurchase()) {
            return;
        }

        KpiEvent event = getKpiEntity();
        // Marked unsent at show time; the click reports later send withUnsent(false).
        event.withUnsent(true);
        FunnelReporter.report(new FunnelParamsBuilder(event));
    }

    @Override
    public void onCouponBatchLoaded(ListenBookCouponBatchResponse couponBatchResponse) {
        super.onCouponBatchLoaded(couponBatchResponse);
        // The base class handles the response first; the buttons are rebuilt because ticket and
        // coupon data can arrive after construction.
        refreshButtons();
    }

    @Override
    public void onTicketLoaded(MyListenBookTicketResponse myTicketResponse) {
        super.onTicketLoaded(myTicketResponse);
        refreshButtons();
    }

    @Override
    protected void onPurchaseDone() {
        super.onPurchaseDone();
        // On this path ticketSongs holds exactly one song, the one just redeemed.
        AudioBookLocalFeeUtils.insertSongFeeAsync(ticketSongs.get(0));
        postPurchaseEvent();
    }

    private void postPurchaseEvent() {
        ProgramBuyState state = new ProgramBuyState(true);
        // boughtCount is ticketSongs' size, which is 1 on the ticket path.
        state.getPriceInfo().boughtCount = ticketSongs.size();
        state.getPriceInfo().status = 1;
        EventBus.getDefault().post(state);
    }

    private void refreshSwitchState() {
        //记录"自动批量购买",只对批量支付有效
        if (totalPrice > 0) {
            // Only priced selections reload the auto-buy flag; otherwise switchOn keeps its
            // earlier value.
            switchOn = songSource.hasSignedAutoBuyFlag();
            setSwitchSelected(switchOn);
        }
    }

    private void updateTitleTips() {
        // Several programs get a count summary; a single program shows its song's display name.
        // programList must not be empty, or get(0) throws.
        if (programList.size() > 1) {
            String text;
            // Example: 5 programs and 3 songs with freeSongCount 0 use the fee format with 5 and
            // 3; otherwise only the program count is formatted.
            if (CollectionUtils.isNotEmpty(songList) && freeSongCount <= 0) {
                text = KGCommonApplication.getContext().getString(
                        com.zaltatro.common.R.string.kg_program_sel_fee_tips_format,
                        programList.size(),
                        songList.size());
            } else {
                text = KGCommonApplication.getContext().getString(
                        com.zaltatro.common.R.string.kg_program_sel_allfree_tips_format,
                        programList.size());
            }
            setSubtitle(text);
        } else {
            KGSong song = programList.get(0).getItem();
            setSubtitle(song.getDisplayName());
        }
    }

    private void updateBatchTip() {
        // With several programs and any counted fee item, the batch tip takes the title's place.
        if(programList.size() > 1 && freeSongCount > 0){
            batchTipView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }else {
            batchTipView.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void refreshBookName() {
        String bookName = songSource.getProgramName();

        // TextUtils.isEmpty treats null as empty, so a missing name also hides the title.
        if (!TextUtils.isEmpty(bookName)) {
            titleText.setVisibility(View.VISIBLE);
            setBookName(bookName);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    private void bindViews(View root) {
        switchLayout = (ViewGroup) root.findViewById(R.id.grf);
        switchIcon = (ProgramSelectSwitchIcon) root.findViewById(R.id.grg);
        freeDownloadButton = (KGCommonButton) root.findViewById(R.id.grm);
        feeDownloadButton = (KGCommonButton) root.findViewById(R.id.grn);
        ticketButton = (KGCommonButton) root.findViewById(R.id.gni);
        checkLayout = (ViewGroup) root.findViewById(R.id.grk);
        checkIcon = (ImageView) root.findViewById(R.id.grl);
        buyKnowLayout = (MySkinBuyKnowLinearLayout) root.findViewById(R.id.glj);

        buyKnowLayout.setFragment(activity3);
        buyKnowLayout.setType(4);

    }

    private void bindListeners() {
        // Both layouts share clickListener, which dispatches on the view id.
        switchLayout.setOnClickListener(clickListener);
        checkLayout.setOnClickListener(clickListener);

        // Throttled the same way as the other buttons; every tap that passes goes to
        // onTicketButtonClick.
        RxViewUtil.clicks(ticketButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1() {
                               @Override
                               public void call(Object o) {
                                   onTicketButtonClick();
                               }
                           }
                );
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tracking failures are swallowed so the click is still dispatched.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable t) {
            }

            int id = v.getId();
            // Ids not listed here do nothing.
            switch (id) {
                case R.id.grf:
                    toggleSwitch();
                    break;
                case R.id.grk:
                    toggleCheck();
                    break;
                case R.id.grj:
                    downloadSelected();
                    break;
            }
        }
    };

    private void initCheckState() {
        // Brings the icon in line with the default checkOn value.
        setCheckSelected(checkOn);
    }


    /**
     * Change the switch and check only through these setters, which keep the icon and the field in
     * step.
     */
    private void setSwitchSelected(boolean selected) {
        switchIcon.setSelected(selected);
        switchOn = selected;
    }

    private void setCheckSelected(boolean selected) {
        checkIcon.setSelected(selected);
        checkOn = selected;
    }

    private void onTicketButtonClick() {
        // Notifies the presenter, opens the VIP centre, and reports a trace and a funnel event
        // with unsent cleared.
        presenter.onTicketClick(FragmentLauncher.currentFragment());
        VipJumpHelper.jumpToVipCenter(getKpiEntity());
        StatisticsReporter.reportTrace(EasyTraceKeys.PROGRAM_SELECT_VIP_CLICK);
        FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30001)));
    }

    private void downloadSelected() {
        // Reports the full program count even when only some songs are purchasable.
        presenter.onDownloadCount(programList.size());
        StatisticsReporter.reportTrace(EasyTraceKeys.PROGRAM_SELECT_DOWNLOAD);

        ProgramBuyDialog buyDialog = new ProgramBuyDialog(activity3);
        // The delegate receives purchasableSongs here, and the current flags, before either branch
        // runs.
        songSource.setSongLists(programList, purchasableSongs);
        songSource.setPaymentFlags(checkOn, switchOn);

        // A batch purchase needs at least one purchasable song and checkBatch to pass for their
        // count. The buy dialog gets totalPrice as the maximum deduction and one ticket per
        // purchasable song.
        if (CollectionUtils.isNotEmpty(purchasableSongs) &&
                ItemInfo.checkBatch(hasFeeSongs, purchasableSongs.size())) {
            buyDialog.setAutoBuy(hasFeeSongs);
            buyDialog.setData(purchasableSongs);
            buyDialog.setAutoBuyMode(songSource.getProgramId());
            buyDialog.setBizType(UserPrefs.getVipCardExpire());

            buyDialog.setMaxDeduction(totalPrice);
            buyDialog.setTicketCount(purchasableSongs.size());
            buyDialog.setKpiEntity(new KpiEvent().setKind(getKpiEntity().getKind())
                    .setIndex(getKpiEntity().getIndex()));
            buyDialog.show();

            FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30009)));
        } else {
            // No batch purchase: the delegate handles the download and this dialog closes.
            songSource.onDownloadClick();
            dismiss();
        }
    }

    private void toggleSwitch() {
        setSwitchSelected(!switchOn);
        // Reported as "1" when the switch is on and "2" when it is off; toggleCheck uses the same
        // encoding.
        String flag = switchOn ? "1" : "2";

        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PROGRAM_SELECT_SWITCH).setSvar1(flag));
    }

    private void toggleCheck() {
        setCheckSelected(!checkOn);
        String flag = checkOn ? "1" : "2";
        StatisticsReporter.report(
                new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PROGRAM_SELECT_CHECK).setSvar1(flag));
    }

    @Override
    protected View createTitleView() {
        // Inflated against the title area without attaching; the cached views are what
        // refreshButtons, updateTitleTips, updateBatchTip and refreshBookName write to.
        titleView = LayoutInflater.from(getContext()).inflate(R.layout.a73, getTitleArea(), false);
        titleLayout = (LinearLayout) titleView.findViewById(R.id.a0p);
        titleText = (TextView) titleView.findViewById(com.tencent.talvarix.R.id.title);
        subtitleText = (TextView) titleView.findViewById(R.id.g9l);
        priceText = (TextView) titleView.findViewById(R.id.gq2);
        batchTipView = (TextView) titleView.findViewById(R.id.grr);
        return titleView;
    }

    public void setBookName(String bookName) {
        // The book name is wrapped in a format string before display.
        String mallName = KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.kg_longaudio_book_name_format,
                bookName);
        titleText.setText(mallName);
    }

    public void setSubtitle(String info) {
        subtitleText.setText(info);
    }

    @Override
    public void show() {
        // Goes through showDialog for the KPI gate and the base show chain, then tracks the view
        // and swallows any tracking failure.
        showDialog();

        try {
            DataCollector.getInstance().trackView(this);
        } catch (Throwable t) {
        }
    }
}
