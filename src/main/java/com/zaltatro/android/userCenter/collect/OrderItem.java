package com.zaltatro.android.userCenter.collect;

/** One row of the user's order list, as the order-list request answers it. */
public class OrderItem {
    public String addTime;
    public long amount;
    public long currencyCount;
    public String notes;
    public String orderNumber;
    public int type;
    public int bizType;
}
