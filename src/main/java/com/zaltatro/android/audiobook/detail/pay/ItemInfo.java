/*
 * Holds one payment option for the pay list: a type code from the constants below, a checked flag
 * marking the current choice, and a count and amount that both start at -1.
 */
package com.zaltatro.android.audiobook.detail.pay;

public class ItemInfo {
    public static final int VIP = 0;
    public static final int TIHUO = 1;
    public static final int KUGOU_POINT = 2;
    public static final int COUPON = 3;
    public static final int ALBUM = 4;

    private int type;
    private boolean checked = false;
    /**
     * -1 means not filled in yet; the adapter's updateAmount sets count and amount only on the
     * type 2 entry.
     */
    private int count = -1;
    private int amount = -1;

    public ItemInfo(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
