package com.zaltatro.android.userCenter.collect;

/**
 * One purchase order as the order-detail request answers it: when it was placed, what it cost
 * (amount, and the currency count spent), its business and order types, the notes and number,
 * and what was bought (detailInfo).
 */
public class OrderDetail {

    /** The item bought: its title and picture. */
    public static class DetailInfo {
        public String title;
        public String picUrl;
    }

    private String addTime;
    private long amount;
    private int bizType;
    private long currencyCount;
    private String notes;
    private String orderNumber;
    private long type;
    private DetailInfo detailInfo;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public long getCurrencyCount() {
        return currencyCount;
    }

    public void setCurrencyCount(long currencyCount) {
        this.currencyCount = currencyCount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    /** Null when the answer had no detail_info. */
    public DetailInfo getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(DetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }
}
