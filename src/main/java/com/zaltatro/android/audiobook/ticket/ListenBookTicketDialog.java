/*
 * Dialog for paying for single audiobook episodes with tickets, built on BaseTicketDialog. setData
 * keeps the episodes that support tickets in allData, counts album-flagged and free episodes,
 * collects their tickets and refreshes the title and buy button. While attached to a window it
 * listens on EventBus and closes itself once the user holds listen-book VIP. When a ticket
 * exchange ends unpaid, it posts the used episodes in a TicketDialogClosedEvent and resets the
 * tickets. setPayController must be called before getDefaultSelect, because that method reads the
 * controller directly.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.audiobook.event.TicketDialogClosedEvent;
import com.zaltatro.android.audiobook.programselect.ProgramSelectUtils;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.MusicTypeFlags;
import com.zaltatro.common.feeswitch.event.VipStateChangedEvent;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 单集 价格对话框
 */
public class ListenBookTicketDialog extends BaseTicketDialog<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> {

    private ProgramPayParams payController;

    public ListenBookTicketDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the dialog is attached, so VIP events are handled only
        // while it is on screen. The matching unregister is in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each VipStateChangedEvent. The dialog is
     * dismissed only if the new state is VIP; losing VIP leaves it open.
     */
    public void onEventMainThread(VipStateChangedEvent event) {
        if (ListenBookVipUtils.isListenBookVip()) {
            dismiss();
        }
    }

    @Override
    public void onTicketExchanged(boolean paid) {
        // A paid exchange returns here, leaving usedData and the tickets untouched.
        if (paid) {
            return;
        }
        // Copying the list gives the event its own list, separate from the dialog's usedData that
        // resetTickets works on next.
        List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> splData = new ArrayList<>();
        splData.addAll(usedData);
        EventBus.getDefault().post(new TicketDialogClosedEvent(splData));
        resetTickets();
    }

    @Override
    public int getDefaultSelect() {
        // The album id of the pay controller becomes the default selection, so setPayController
        // must have been called first.
        return payController.getAlbumId();
    }

    @Override
    public int sumPrice(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> selectData){
        return PayJsonBuilder.sumPrice(selectData);
    }

    @Override
    public void initContent() {
        presenter = new TicketPayOptionsView();
        listController = new TicketExchangeDelegate(this, activity);
        listController.setTicketCallback(this);
    }

    public void setPayController(ProgramPayParams payController) {
        this.payController = payController;
    }

    @Override
    public void setData(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> data) {
        super.setData(data);
        allData.clear();
        // Iterates dataList as filled by super.setData. An episode counts as free only if it also
        // has the album flag. For example, 3 album-flagged episodes of which 1 is a free type add
        // 3 to vipCount and 1 to freeCount.
        for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo programInfo : dataList) {
            if (programInfo.isSupportTicket()) {
                allData.add(programInfo);
            }
            if (MusicTypeFlags.hasAlbumFlag(programInfo.getFail_process())) {
                vipCount++;
                if (MusicFeesChecker2.isFreeType(programInfo.getFail_process())) {
                    freeCount++;
                }
            }
        }
        // Tickets are collected from the full data argument, not only from the episodes that
        // support tickets.
        allTickets = ProgramSelectUtils.collectTickets(data);
        available = ProgramSelectUtils.countAvailable(allTickets);
        updateTitle();
        updateBuyButton();
    }

    public void setData2(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> data) {
        setData(data);
    }

    @Override
    protected boolean canCloseByBack() {
        // Back-close follows the controller's ticket support only when a controller is set and at
        // least one episode supports tickets; otherwise the base rule applies.
        if (payController != null && CollectionUtils.isNotEmpty(allData)) {
            return payController.isSupportTicket();
        }
        return super.canCloseByBack();
    }
}
