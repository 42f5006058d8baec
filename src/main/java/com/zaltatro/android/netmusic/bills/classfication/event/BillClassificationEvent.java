package com.zaltatro.android.netmusic.bills.classfication.event;

/**
 * Posted on the EventBus when something of a classified bill (a program or album list item, by
 * id) changed: the bill it now belongs to (billId, 0 when unchanged) or the comment that was
 * removed from it (commentId, null when none).
 */
public class BillClassificationEvent {
    public final int id;
    public long billId;
    public String commentId;

    public BillClassificationEvent(int id) {
        this.id = id;
    }
}
