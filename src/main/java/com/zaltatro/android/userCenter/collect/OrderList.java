package com.zaltatro.android.userCenter.collect;

import java.util.List;

/** A page of the user's orders: how many there are in all, and this page's rows. */
public class OrderList {
    private int total;
    private List<OrderItem> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** Null when the page had no rows. */
    public List<OrderItem> getList() {
        return list;
    }

    public void setList(List<OrderItem> list) {
        this.list = list;
    }
}
