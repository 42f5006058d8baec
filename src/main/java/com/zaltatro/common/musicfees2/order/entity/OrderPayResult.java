package com.zaltatro.common.musicfees2.order.entity;

/** The answer to paying an order with tickets or balance: status 1 is paid, anything else is not. */
public class OrderPayResult {
    private int status;

    public OrderPayResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
