/*
 * Tracks one gift through sending and display. It wraps a GiftMessage together with counters, a
 * status, a payload and display flags. getStatus and setState are synchronized, so the status can
 * be written and read on different threads. copy builds an independent state over a fresh
 * GiftMessage.copy.
 */
package com.zaltatro.android.app.minigame.gift.data;

/**
 * 送礼中间状态
 */
public class GiftTransferState {
    private GiftMessage gift;
    private int count;
    private int sendCount;
    private int giftId;
    private int status;
    private Object payload;
    private int comboNum;
    private boolean flagged;
    private boolean checked;
    private boolean sticky;

    public GiftTransferState(GiftMessage gift) {
        this.gift = gift;
        // Every new state starts with status 1; setComboNum and setState can change it later.
        status = 1;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean hasGift() {
        return gift != null;
    }

    public GiftMessage getGift() {
        return gift;
    }

    public int getGiftIdValue() {
        // Reads the gift's parsed gift_id through getGiftIdOld, and returns 0 when there is no
        // gift.
        return gift != null ? gift.getGiftIdOld() : 0;
    }

    public String getGiftName() {
        // GiftMessage.getNickname returns that message's giftName field, so this yields the gift
        // name, or "" when there is no gift.
        return gift != null ? gift.getNickname() : "";
    }

    public int getSendNums() {
        // Returns 0 as written, so hasNums is false and the branch in setComboNum depends only on
        // the combo number.
        return 0;
    }

    public boolean hasNums() {
        return getSendNums() > 0;
    }

    public int getCount(){
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getComboNum(){
        return comboNum;
    }

    public void setComboNum(int comboNum) {
        this.comboNum = comboNum;
        // With hasNums false, a combo of 1 copies the gift's receiverType into status, for example
        // receiverType 2 gives status 2. Any other combo number leaves status unchanged.
        if (comboNum == 1 && !hasNums()) {
            status = gift.getReceiverType();
        }
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftIdField() {
        return giftId;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /** Set by the renderer once the gift's animation has played through. */
    public void markPlayed() {
        flagged = true;
    }

    public String getGiftNameFromGift() {
        // Reads the gift's seatNumText through getSeatNumValue, not a name field.
        return gift != null ? gift.getSeatNumValue() : "";
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public synchronized int getStatus() {
        return status;
    }

    /** The state of the gift's animation resource: 19 ready, 1 downloading, 0 not started. */
    public synchronized void setState(int state) {
        this.status = state;
    }

    public boolean isSticky() {
        return sticky;
    }

    /** A sticky gift keeps its frame shown until the next one replaces it. */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /** A gift that is there and has not been taken for display yet. */
    public boolean isValid() {
        return gift != null && !gift.isHandled();
    }

    /**
     * The status, payload, checked, flagged and sticky values are not carried over. The new state
     * starts at status 1, unless setComboNum(1) replaces it with the copied gift's receiverType.
     */
    public GiftTransferState copy() {
        GiftMessage srcGift = GiftMessage.copy(gift);
        GiftTransferState newState = new GiftTransferState(srcGift);
        newState.setCount(count);
        newState.setComboNum(comboNum);
        newState.setGiftId(giftId);
        newState.setSendCount(sendCount);
        return newState;
    }
}
