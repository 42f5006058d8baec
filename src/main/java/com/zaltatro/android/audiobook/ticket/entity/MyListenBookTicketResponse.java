package com.zaltatro.android.audiobook.ticket.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener's book tickets (status 1 is success): the counts by state and the tickets that can be used.
 */
public class MyListenBookTicketResponse implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    /** How many tickets can be used now. */
    public int getCanUseTotal() {
        return data == null ? 0 : data.unuse_total;
    }

    /** The first {@code count} usable tickets, or fewer when there are not so many; never null. */
    public List<BookTicket> getUseTickets(int count) {
        List<BookTicket> tickets = new ArrayList<>();
        if (data != null && data.list != null) {
            for (BookTicket ticket : data.list) {
                if (tickets.size() >= count) {
                    break;
                }
                if (ticket != null) {
                    tickets.add(ticket);
                }
            }
        }
        return tickets;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int total;
        private int expire_total;
        private int unuse_total;
        private int use_total;
        /** The usable tickets, those that expire first in front. */
        private List<BookTicket> list;

        public int getTotal() {
            return total;
        }

        public int getExpire_total() {
            return expire_total;
        }

        public int getUnuse_total() {
            return unuse_total;
        }

        public int getUse_total() {
            return use_total;
        }

        public List<BookTicket> getList() {
            return list;
        }
    }

    public static class BookTicket implements INotObfuscateEntity {
        private String coupon_id;
        private long expire_time;

        public String getCoupon_id() {
            return coupon_id;
        }

        public long getExpire_time() {
            return expire_time;
        }
    }
}
