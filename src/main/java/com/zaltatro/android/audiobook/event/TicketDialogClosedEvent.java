package com.zaltatro.android.audiobook.event;

import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;

import java.util.List;

/** Posted when the book ticket dialog closed without a payment, with the programs that were picked in it. */
public class TicketDialogClosedEvent {

    private final List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> selected;

    public TicketDialogClosedEvent(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> selected) {
        this.selected = selected;
    }

    public List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> getSelected() {
        return selected;
    }
}
