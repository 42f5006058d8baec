/*
 * Holds items, the chosen subset, used tickets, a maximum count and a multi-select flag for a
 * ticket pay dialog. BaseTicketDialog sets maxCount from getDefaultSelect in onCreate, and on
 * confirm it calls fillSelection with the pay mode and its used and unused lists.
 */
package com.zaltatro.android.audiobook.ticket;

import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.common.dialog.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTicketList<T> extends AudioPayDelegate {
    protected List<T> allItems = new ArrayList<>();
    protected List<T> selectedItems = new ArrayList<>();
    protected BaseDialog loader;
    protected int maxCount = 0;
    protected List<MyListenBookTicketResponse.BookTicket> usedTickets = new ArrayList<>();
    protected boolean multiSelect;

    public BaseTicketList(BaseDialog loader) {
        this.loader = loader;
    }

    public void setMultiSelect(boolean flag) {
        this.multiSelect = flag;
    }

    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    abstract void fillSelection(int index, List<T> selected, List<T> unselected);
}
