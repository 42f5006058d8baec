/*
 * Shows a ticket-based purchase dialog for a queue of songs, built on BaseTicketDialog with a
 * TicketPayOptionsView presenter and a TicketSongPayDelegate list. The setters configure auto-buy,
 * the default selection, ticket count and business type. setData then keeps the songs that can be
 * bought singly, counts album-flagged ones and rebuilds the ticket lists through ItemInfo before
 * it refreshes the title and buy button. While attached to a window, the dialog listens on
 * EventBus for VIP changes.
 */
package com.zaltatro.android.audiobook.programselect.buy;

import android.content.Context;

import com.zaltatro.android.audiobook.programselect.ItemInfo;
import com.zaltatro.android.audiobook.ticket.BaseTicketDialog;
import com.zaltatro.android.audiobook.ticket.TicketPayOptionsView;
import com.zaltatro.android.audiobook.ticket.PayJsonBuilder;
import com.zaltatro.android.audiobook.ticket.TicketSongPayDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.MusicTypeFlags;
import com.zaltatro.common.feeswitch.event.VipStateChangedEvent;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ProgramBuyDialog extends BaseTicketDialog<QueueItem<KGSong>> {

    protected int ticketCount;
    protected String bizType ="0";
    private boolean autoBuy = false;
    private int autoBuyMode;

    public ProgramBuyDialog(Context context) {
        super(context);
    }

    /**
     * The flag is also pushed into the list delegate if it already exists; before initContent the
     * delegate is null, and initContent reads the flag instead.
     */
    public void setAutoBuy(boolean b) {
        this.autoBuy = b;
        if (listController != null) {
            listController.setMultiSelect(b);
        }
    }

    public void setAutoBuyMode(int mode) {
        this.autoBuyMode = mode;
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    @Override
    protected boolean canCloseByBack() {
        return CollectionUtils.isEmpty(allData);
    }

    @Override
    public void initContent() {
        presenter = new TicketPayOptionsView();
        listController = new TicketSongPayDelegate(this, activity);
        listController.setMultiSelect(autoBuy);
        listController.setTicketCallback(this);
    }

    @Override
    public void onAttachedToWindow() {
        // Registration is paired with the unregister in onDetachedFromWindow, so the VIP handler
        // runs only while the dialog is attached.
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A VIP state change closes the dialog once the user has become a listen-book VIP.
     */
    public void onEventMainThread(VipStateChangedEvent event) {
        if (ListenBookVipUtils.isListenBookVip()) {
            dismiss();
        }
    }

    @Override
    public int getDefaultSelect() {
        return autoBuyMode;
    }

    /**
     * The total comes from the ticket package's PayJsonBuilder, which the explicit import selects
     * over the same-named class in this package.
     */
    @Override
    public int sumPrice(List<QueueItem<KGSong>> list) {
        return PayJsonBuilder.countSongs(list);
    }

    @Override
    protected boolean isSingleBookOnly() {
        return autoBuy;
    }

    @Override
    public void setData(List<QueueItem<KGSong>> data){
        super.setData(data);
        allData.clear();
        for (QueueItem<KGSong> item:dataList){
            if (item!= null&& PurchaseUtils.isSingleBuy(item.getFeeTask()))
                allData.add(item);
        }

        allData.clear();
        // Keeps only non-null items that PurchaseUtils treats as single buys; album-flagged items
        // raise vipCount, and those not marked paid also raise freeCount.
        for (QueueItem<KGSong> item:dataList){
            if (item!= null&& PurchaseUtils.isSingleBuy(item.getFeeTask()))
                allData.add(item);

            if(item != null && MusicTypeFlags.hasAlbumFlagOf(item.getFeeTask())){
                vipCount++;
                if(!PurchaseUtils.isPaidTrack(item.getFeeTask())){
                    freeCount++;
                }
            }
        }
        // Tickets are built from the argument list, while the loops above read dataList.
        allTickets	= ItemInfo.buildTickets(data);
        available = ItemInfo.getAvailableTickets(allTickets);
        updateTitle();
        updateBuyButton();

    }

    @Override
    public void setLoadingState(boolean b) {
        super.setLoadingState(b);
    }



}
