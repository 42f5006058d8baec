package com.zaltatro.android.audiobook.detail.pay;

/**
 * A purchase option of an album's pay sheet: its kind, how many chapters it buys, its price in cents, and whether
 * it is the one chosen.
 */
public class ItemInfo {
    /** Free for VIPs. */
    public static final int VIP = 0;
    /** The current chapter. */
    public static final int TIHUO = 1;
    /** The chapters out and not bought yet, paid with points. */
    public static final int KUGOU_POINT = 2;
    /** Chapters chosen one by one. */
    public static final int COUPON = 3;
    /** The whole album. */
    public static final int ALBUM = 4;

    private final int type;
    /** Below 0: all of them. */
    private int count = -1;
    /** Below 0: no price to show. */
    private int amount = -1;
    private boolean checked;

    public ItemInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
