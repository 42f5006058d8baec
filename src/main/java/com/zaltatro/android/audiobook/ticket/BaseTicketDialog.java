/*
 * Base for a pay dialog over items of type T, where listen tickets can cover the first items and
 * the dialog shows the resulting deduction and total. The constructor inflates the body, finds
 * views, wires listeners and calls the subclass's initContent. onCreate binds the presenter, sets
 * the list's maximum from getDefaultSelect and refreshes the title, ticket row and prices. show
 * runs display, which shows the dialog and fetches ticket data; results arrive through the
 * TicketCallback methods and redraw the row. selectedIndex is written by the ticket picker and
 * read by updateDeduction to split allData into usedData and unusedData.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.detail.MySkinBuyKnowLinearLayout;
import com.zaltatro.android.audiobook.ticket.callback.PayCountListener;
import com.zaltatro.android.audiobook.ticket.callback.TicketCallback;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.audiobook.vip.VipTextUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.feeswitch.DirectJumpDialogManager;
import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.feeswitch.state.ButtonState;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseTicketDialog<T> extends TicketBaseDialog implements TicketCallback {
    protected TicketPayOptionsView presenter;
    /**
     * Tickets cover allData in list order, so the first selectedIndex items are the covered ones.
     * dataList is what setData fills and updateTitle counts.
     */
    protected List<T> allData = new ArrayList<>();
    protected List<T> dataList = new ArrayList<>();
    /**
     * available must be assigned before refreshAll runs, because updateDeduction and resetTickets
     * call methods on it. isAllFree accepts a null allTickets.
     */
    protected List<T> allTickets;
    protected List<T> available;
    /**
     * Both lists are rebuilt by each updateDeduction. usedData holds the items the chosen tickets
     * cover, and unusedData holds the rest of available that still has to be paid.
     */
    protected List<T> usedData = new ArrayList<>();
    protected List<T> unusedData = new ArrayList<>();
    protected BaseTicketList listController;
    /**
     * A vipCount above zero shows the buy button and switches the title to the VIP format. A
     * freeCount equal to the size of allTickets hides the confirm button.
     */
    protected int vipCount = 0;
    protected int maxDeduction;
    protected int freeCount = 0;
    /**
     * -1 means no ticket count chosen yet, 0 means the user chose not to use tickets, and n > 0
     * means tickets cover the first n items of allData.
     */
    protected int selectedIndex = -1;
    protected AbsFrameworkActivity activity;
    protected String sourceTag = "";
    protected View contentView;
    protected View titleView;
    protected View ticketRow;
    protected Button confirmButton;
    protected View ticketContainer;
    protected TextView tipView;
    protected TextView deductionView;
    protected TextView totalView;
    protected TextView ticketStatusView;
    protected ImageView arrowView;
    protected TextView remainView;
    protected View iconView;
    protected View useTicketView;
    private KGCommonButton buyButton;
    private MySkinBuyKnowLinearLayout buyKnowLayout;

    public BaseTicketDialog(Context context) {
        super(context);
        // The context must be an AbsFrameworkActivity, otherwise the cast throws.
        this.activity = (AbsFrameworkActivity) context;
        configWindow(context);
        setTitleVisible(false);
        contentView = LayoutInflater.from(context).inflate(R.layout.a6_, (ViewGroup) getBodyView(), false);
        // contentView must be in the body before initViews, whose findViewById calls search the
        // dialog. bindListeners needs useTicketView from createTitleView and the listener fields,
        // which Java initialises after super() returns. initContent runs last, so subclasses see
        // every view.
        addBodyView(contentView);
        initViews(contentView);
        bindListeners();
        initContent();
    }

    public abstract void initContent();

    public abstract int getDefaultSelect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter and listController are used here without a null check, so both must be
        // assigned before onCreate.
        presenter.bind(contentView);
        listController.setMaxCount(getDefaultSelect());
        refreshAll();
    }

    @Override
    protected View createTitleView() {
        // These views are read by refreshTicketState and updateDeduction. useTicketView must exist
        // before bindListeners attaches a listener to it.
        titleView = LayoutInflater.from(getContext()).inflate(R.layout.a6a, getTitleArea(), false);
        tipView = (TextView) titleView.findViewById(com.tencent.talvarix.R.id.title);
        deductionView = (TextView) titleView.findViewById(R.id.gq6);
        totalView = (TextView) titleView.findViewById(R.id.gpy);
        ticketContainer = titleView.findViewById(R.id.gq0);
        useTicketView = titleView.findViewById(R.id.gq1);
        ticketStatusView = (TextView) titleView.findViewById(R.id.gq4);
        arrowView = (ImageView) titleView.findViewById(R.id.gq5);
        remainView = (TextView) titleView.findViewById(R.id.gq3);
        iconView = titleView.findViewById(R.id.gq5);
        return titleView;
    }

    private void initViews(View contentView) {
        ticketRow = findViewById(R.id.fkd);
        confirmButton = (Button) findViewById(R.id.gof);
        buyButton = (KGCommonButton) findViewById(R.id.gni);
        buyKnowLayout = (MySkinBuyKnowLinearLayout) findViewById(R.id.glj);
        buyKnowLayout.setFragment(activity);
        buyKnowLayout.setType(4);
    }

    protected void updateBuyButton() {
        // The buy button appears only when vipCount is above zero, and its text depends on
        // ListenBookVipUtils.hasDailyQuota().
        if (vipCount > 0) {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setButtonState(new ButtonState());
            buyButton.setText(VipTextUtils.getVipStatusText(ListenBookVipUtils.hasDailyQuota()));
        } else {
            buyButton.setVisibility(View.GONE);
        }
        if (isAllFree()) {
            confirmButton.setVisibility(View.GONE);
        }

        // Visibility is settled above because these margins depend on it. With both buttons
        // visible, the buy button's bottom margin is zeroed and confirm gets 15dp on top. With buy
        // alone, buy gets a fixed edge margin below. With confirm alone, confirm gets 20dp on top.
        LinearLayout.LayoutParams buyLp = (LinearLayout.LayoutParams) buyButton.getLayoutParams();
        LinearLayout.LayoutParams confirmLp = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
        if (PlayerUtils.isViewVisible(confirmButton) && PlayerUtils.isViewVisible(buyButton)) {
            buyLp.bottomMargin = 0;
            confirmLp.topMargin = DisplayUtils.dipToPixels((float) 15);
        } else if (PlayerUtils.isViewVisible(buyButton)) {
            buyLp.bottomMargin = KGCommonApplication.getContext().getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_longaudio_multi_sel_fee_dialog_edge);
        } else if (PlayerUtils.isViewVisible(confirmButton)) {
            confirmLp.topMargin = DisplayUtils.dipToPixels((float) 20);
        }
    }

    private boolean isAllFree() {
        // True only when allTickets is non-empty and every entry is counted as free, e.g. 4
        // tickets with freeCount 4. A null or empty list gives false.
        return CollectionUtils.isNotEmpty(allTickets) && allTickets.size() == freeCount;
    }

    @Override
    public KpiEvent getKpiEntity() {
        return super.getKpiEntity().setLevel(20007);
    }

    private void recordKpi() {
        // This report passes withUnsent(true), while the click reports below pass false.
        KpiEvent kpiEntity = getKpiEntity();
        kpiEntity.withUnsent(true);
        FunnelReporter.report(new FunnelParamsBuilder(kpiEntity));
    }


    private void bindListeners() {
        useTicketView.setOnClickListener(useTicketListener);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // The confirm click passes the current ticket response, the pay mode and the live
                // usedData and unusedData lists to listController. Those lists are the split that
                // updateDeduction last computed.
                listController.setTicketInfo(ticketResponse);
                listController.fillSelection(presenter.getPayMode(), usedData, unusedData);
                FunnelParamsBuilder vipParamsBuilder = new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30010));
                FunnelReporter.report(vipParamsBuilder);
            }

            @Override
            public void onClick(View v) {
                // Any Throwable from tracking is swallowed, so tracking never stops handleClick
                // from running.
                try {
                    DataCollector.getInstance().trackView(v);
                } catch (Throwable e) {

                }

                handleClick(v);
            }
        });
        // Throttle buy clicks to one per second
        RxViewUtil.clicks(buyButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onAction((Void) o);
            }

            public void onAction(Void aVoid) {
                reportPurchase();
            }
        });
    }

    protected void reportPurchase() {
        // The pop dialog is hidden before the jump to the VIP center, and then a trace and a
        // funnel event are recorded.
        DirectJumpDialogManager.getInstance().hidePopDialog(this);
        VipJumpHelper.jumpToVipCenter(getKpiEntity());
        StatisticsReporter.reportTrace(EasyTraceKeys.CLICK_BUY_VIP);
        FunnelParamsBuilder vipParamsBuilder = new FunnelParamsBuilder(getKpiEntity().withUnsent(false).setIndex(30001));
        FunnelReporter.report(vipParamsBuilder);
    }

    protected void refreshTicketState() {
        // The ticket row is shown only when the dialog can close by back and there are tickets or
        // a qualified coupon batch. Otherwise the row is hidden and the method returns at once.
        if (canCloseByBack() && (ListenBookTicketHelper.hasTickets(ticketResponse) || ListenBookTicketHelper.isBatchQualified(couponResponse))) {
            ticketContainer.setVisibility(View.VISIBLE);
            ticketRow.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            ticketStatusView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
        } else {
            ticketContainer.setVisibility(View.GONE);
            ticketRow.setVisibility(View.GONE);
            return;
        }
        if (ListenBookTicketHelper.hasTickets(ticketResponse)) {
            remainView.setVisibility(View.VISIBLE);
            // With tickets present, the remaining usable count is shown. Without tickets,
            // remainView turns INVISIBLE, which keeps its space in the layout.
            remainView.setText(KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.kg_program_ticket_remain_format, ListenBookTicketHelper.getUsableTicketCount(ticketResponse)));
            if (ListenBookTicketHelper.hasUsableTickets(ticketResponse) && !canCloseByBack()) {
                ticketStatusView.setVisibility(View.VISIBLE);
                ticketStatusView.setCompoundDrawables(null, null, null, null);
                ticketStatusView.setText(com.zaltatro.common.R.string.kg_program_ticket_no_support_book);
                iconView.setVisibility(View.GONE);
                useTicketView.setOnClickListener(null);
                return;
            } else if (!canCloseByBack()) {
                ticketStatusView.setVisibility(View.INVISIBLE);
                arrowView.setVisibility(View.INVISIBLE);
                useTicketView.setOnClickListener(null);
                return;
            }
        } else {
            remainView.setVisibility(View.INVISIBLE);
        }
        if (ListenBookTicketHelper.hasUsableTickets(ticketResponse) || ListenBookTicketHelper.isBatchQualified(couponResponse)) {
            if (ListenBookTicketHelper.hasUsableTickets(ticketResponse)) {
                // For -1, nothing is chosen yet, so the status offers getSelectableCount. For 0,
                // the status shows the not-using text without the icon. For n above 0, it shows n
                // with the ticket icon.
                if (this.selectedIndex >= 0) {
                    if (this.selectedIndex == 0) {
                        ticketStatusView.setCompoundDrawables(null, null, null, null);
                        ticketStatusView.setText(com.zaltatro.common.R.string.kg_program_ticket_sel_no_use);
                    } else {
                        setTicketText(ticketStatusView, getText(com.zaltatro.common.R.string.kg_program_ticket_selected_format, this.selectedIndex));
                    }
                } else {
                    if (!canCloseByBack()) {
                        ticketStatusView.setCompoundDrawables(null, null, null, null);
                        ticketStatusView.setText(com.zaltatro.common.R.string.kg_program_ticket_no_support_book);
                    }
                    setTicketText(ticketStatusView, getText(com.zaltatro.common.R.string.kg_program_ticket_can_use_format, getSelectableCount()));
                }
                useTicketView.setOnClickListener(useTicketListener);
            } else if (ListenBookTicketHelper.isBatchQualified(couponResponse)) {
                setTicketText(ticketStatusView, KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.kg_program_ticket_receive_btn_text));
                useTicketView.setOnClickListener(receiveListener);
            }
            return;
        }
        // With no usable tickets and no qualified batch, the status and arrow stay in the layout
        // but are invisible, and the row stops reacting to clicks.
        ticketStatusView.setVisibility(View.INVISIBLE);
        arrowView.setVisibility(View.INVISIBLE);
        useTicketView.setOnClickListener(null);
    }

    private View.OnClickListener useTicketListener = new View.OnClickListener() {

        public void handleClick(View v) {
            // The picker is capped at getSelectableCount, and the chosen count comes back through
            // ticketSelectListener.
            new TicketSelectPayDialog(mContext, getSelectableCount(), ticketSelectListener).showDialog();
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_USE_TICKET));
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackView(v);
            } catch (Throwable e) {

            }

            handleClick(v);
        }
    };
    private PayCountListener ticketSelectListener = new PayCountListener() {

        @Override
        public void onCountChanged(int count) {
            // The picked count is stored first because both refreshTicketState and updateDeduction
            // read selectedIndex.
            selectedIndex = count;
            refreshTicketState();
            updateDeduction();
        }
    };
    private View.OnClickListener receiveListener = new View.OnClickListener() {

        public void handleClick(View v) {
            receiveTicket();
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackView(v);
            } catch (Throwable e) {

            }

            handleClick(v);
        }
    };

    private void receiveTicket() {
        TicketReceiveDialog dialog = new TicketReceiveDialog(mContext);
        dialog.setSource(sourceTag);
        dialog.setListener(new TicketReceiveCallback() {

            public void handleReceived(ListenBookTicketReceiveResponse response) {
                // On success, the stored coupon batch is dropped so the row no longer offers
                // receiving from it. Tickets are then queried again with a null callback.
                if (ListenBookTicketUtils.isReceiveSuccess(response)) {
                    couponResponse = null;
                    ListenBookTicketManager.getInstance().queryMyTickets(null);
                }
            }

            @Override
            public void onResult(Object response) {
                handleReceived((ListenBookTicketReceiveResponse) response);
            }
        });
        dialog.setCouponResponse(couponResponse);
        dialog.showDialog();
    }

    private void setTicketText(TextView textView, String text) {
        textView.setText(text);
        // mutate() keeps the bounds set here from changing drawable state shared with other users
        // of the resource. setCompoundDrawables draws nothing without bounds, so the minimum size
        // is set as bounds.
        Drawable drawable = KGCommonApplication.getContext().getResources().getDrawable(R.drawable.cdk).mutate();
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    private int getSelectableCount() {
        // The cap is the number of items a ticket can cover: 5 usable tickets over 3 items gives
        // 3, and 2 tickets over 3 items gives 2.
        return Math.min(ListenBookTicketHelper.getUsableTicketCount(ticketResponse), allData.size());
    }

    /**
     * Marks the dialog busy while a request made from it is running: the confirm and buy buttons
     * take no clicks until the state is cleared again.
     */
    public void setLoadingState(boolean loading) {
        confirmButton.setEnabled(!loading);
        buyButton.setEnabled(!loading);
    }

    public void setSourceTag(String source) {
        this.sourceTag = source;
    }

    public void setMaxDeduction(int maxDeduction) {
        this.maxDeduction = maxDeduction;
    }

    public void setData(List<T> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // presenter may still be null here, so the recount is skipped in that case.
        if (presenter != null) {
            presenter.refreshCountText();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onDetachedFromWindow, which resets the controller. Both skip a null
        // listController.
        if (listController != null) {
            listController.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listController != null) {
            listController.reset();
        }
    }

    public void display() {
        // The KPI is recorded only when the decor view is not gone. The dialog is shown before
        // ticket data is requested, so later results redraw a row that is already on screen.
        if (!HideDialogUtils.isDecorViewGone(this)) {
            recordKpi();
        }
        super.show();
        requestTicketInfo();
    }

    @Override
    public void show() {
        // Every show goes through display. super.show() inside display calls the parent's show,
        // not this override, so there is no recursion.
        display();
        try {
            DataCollector.getInstance().trackDialog(BaseTicketDialog.this);
        } catch (Throwable e) {

        }

    }

    private void requestTicketInfo() {
        // Nothing is fetched when the ticket status and the coupon batch are both already good.
        // With a good ticket status, refreshGetStatus is called only if there are no usable
        // tickets, fees are not disabled and the dialog can close by back. Otherwise tickets are
        // queried first, and the same check runs on the result.
        if (ListenBookTicketUtils.isTicketStatusOk(ticketResponse) && ListenBookTicketUtils.isBatchSuccess(couponResponse)) {
            return;
        }
        if (ListenBookTicketUtils.isTicketStatusOk(ticketResponse)) {
            if (!ListenBookTicketHelper.hasUsableTickets(ticketResponse) && !ListenBookTicketHelper.isFeeDisabled() && canCloseByBack()) {
                ListenBookTicketManager.getInstance().refreshGetStatus();
            }
        } else {
            ListenBookTicketManager.getInstance().queryMyTickets(new TicketReceiveCallback() {

                public void handleTickets(MyListenBookTicketResponse response) {
                    if (!ListenBookTicketHelper.hasUsableTickets(response) && !ListenBookTicketHelper.isFeeDisabled() && canCloseByBack()) {
                        ListenBookTicketManager.getInstance().refreshGetStatus();
                    }
                }

                @Override
                public void onResult(Object response) {
                    handleTickets((MyListenBookTicketResponse) response);
                }
            });
        }
    }

    @Override
    public void onCountLoaded(int count) {
    }

    @Override
    public void onCouponBatchLoaded(ListenBookCouponBatchResponse response) {
        super.onCouponBatchLoaded(response);
        // The response is stored in the inherited field before redrawing, because
        // refreshTicketState reads only those fields.
        couponResponse = response;
        refreshTicketState();
    }

    @Override
    public void onTicketLoaded(MyListenBookTicketResponse response) {
        super.onTicketLoaded(response);
        ticketResponse = response;
        refreshTicketState();
    }

    @Override
    public void onTicketReceived(ListenBookTicketReceiveResponse response) {
        super.onTicketReceived(response);

    }

    @Override
    public void onTicketUsed(UseTicketResponse data) {
        super.onTicketUsed(data);
    }

    protected void resetTickets() {
        ticketResponse = null;
        selectedIndex = -1;
        // Used items are removed from allData, available and dataList before usedData is cleared,
        // and in the reverse order nothing would be removed. With selectedIndex back at -1,
        // refreshAll hides the deduction and prices everything left, and then tickets are fetched
        // again.
        allData.removeAll(usedData);
        available.removeAll(usedData);
        dataList.removeAll(usedData);
        usedData.clear();
        refreshAll();
        ListenBookTicketManager.getInstance().queryMyTickets(new TicketReceiveCallback() {

            public void handleTickets(MyListenBookTicketResponse response) {
                if (!ListenBookTicketHelper.hasUsableTickets(response) && !ListenBookTicketHelper.isFeeDisabled() && canCloseByBack()) {
                    ListenBookTicketManager.getInstance().refreshGetStatus();
                }
            }

            @Override
            public void onResult(Object response) {
                handleTickets((MyListenBookTicketResponse) response);
            }
        });
    }

    private void refreshAll() {
        refreshTicketState();
        updateTitle();
        updateDeduction();
    }

    protected void updateTitle() {
        // isSingleBookOnly takes precedence over both counts. The two format strings take
        // dataList.size(), and the VIP one also takes vipCount.
        if (isSingleBookOnly()) {
            tipView.setText("此书仅支持全本购买");
        } else if (vipCount > 0) {
            tipView.setText(KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.kg_program_sel_buy_contain_vip_format, dataList.size(), vipCount));
        } else {
            tipView.setText(KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.kg_program_sel_allfree_tips_format, dataList.size()));
        }
    }

    protected void updateDeduction() {
        usedData.clear();
        unusedData.clear();
        // Example: with allData [a,b,c,d] equal to available and selectedIndex 2, usedData becomes
        // [a,b] and unusedData [c,d]. The deduction shows 2 with the price of a and b, and the
        // total shows c and d. An index at or above allData.size() uses every item; one at or
        // below 0 prices all of available.
        if (selectedIndex <= 0) {
            unusedData.addAll(available);
        } else {
            if (selectedIndex >= allData.size()) {
                usedData.addAll(allData);
            } else {
                for (int i = 0; i < allData.size(); i++) {
                    if (i < selectedIndex) {
                        usedData.add(allData.get(i));
                    }
                }
            }
            unusedData.addAll(available);
            unusedData.removeAll(usedData);
        }
        if (selectedIndex <= 0) {
            deductionView.setVisibility(View.GONE);
        } else {
            deductionView.setVisibility(View.VISIBLE);
            // sumPrice is divided by 100.0 before formatting, so a sum of 250 is passed on as 2.5.
            deductionView.setText(getText(com.zaltatro.common.R.string.kg_program_ticket_deduction_coin_format, selectedIndex, MusicFeesLauncher.formatPrice(sumPrice(usedData) / 100.0)));
        }
        totalView.setText(MusicFeesLauncher.formatPrice(sumPrice(unusedData) / 100.0));
    }

    private String getText(int resId, Object... args) {
        return KGCommonApplication.getContext().getString(resId, args);
    }

    /**
     * Subclasses return the summed price of the list as an int, which updateDeduction divides by
     * 100.0 before display.
     */
    public abstract int sumPrice(List<T> list);

    @Override
    public void onTicketExchanged(boolean open) {
    }

    /**
     * Subclasses override this to make updateTitle show the fixed whole-book text instead of the
     * counts.
     */
    protected boolean isSingleBookOnly() {
        return false;
    }
}
