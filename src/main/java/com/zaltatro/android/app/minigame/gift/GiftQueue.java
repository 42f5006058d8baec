/*
 * Singleton store of GiftTransferState entries, kept in separate lists by type. addGift picks each
 * entry's slot, and the poll methods take from the head of a type's list. A priority add places
 * the entry just after the last queued gift sent by the current user, so that user's priority
 * gifts keep their send order ahead of later entries. Type 6 goes straight to the front.
 * pollBigGift and hasPriorityGift look only at types 1 and 4, in that order. The paused flag is
 * only stored and read back here.
 */
package com.zaltatro.android.app.minigame.gift;

import android.util.SparseArray;

import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide queue of pending gifts, with one list per type 1 to 7. Each list is a synchronized
 * list. Apart from the check-then-remove in pollGiftOfType, calls that combine several list
 * operations are not locked as a whole.
 */
public class GiftQueue {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built queue.
     */
    private static volatile GiftQueue instance;

    // 按礼物类型（1-7）分组的队列
    private volatile SparseArray<List<GiftTransferState>> giftsByType = new SparseArray<List<GiftTransferState>>();

    private SparseArray<List<Object>> reservedByType = new SparseArray<List<Object>>();

    private List<GiftMessage> pendingGifts = new ArrayList<GiftMessage>();

    // 暂停状态
    private boolean paused = false;

    /**
     * Filling the seven lists here means every type 1 to 7 has a list before any caller can reach
     * the instance.
     */
    private GiftQueue() {
        initTypeLists();
    }

    public static GiftQueue getInstance() {
        if (instance == null) {
            synchronized (GiftQueue.class) {
                if (instance == null) {
                    instance = new GiftQueue();
                }
            }
        }
        return instance;
    }

    private void initTypeLists() {
        // Only creates missing lists, so repeated calls from addGift leave existing lists and
        // their entries untouched.
        for (int i = 1; i <= 7; i++) {
            if (giftsByType.get(i) == null) {
                giftsByType.put(i, Collections.synchronizedList(new ArrayList<GiftTransferState>()));
            }
        }
    }

    /**
     * Plain field. No method in this class reads it when adding or polling, so pausing does not
     * block either.
     */
    public void setPaused(boolean paramBoolean) {
        this.paused = paramBoolean;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * paramInt is the type and is also stored on the entry via setComboNum. paramBoolean asks for
     * a priority insert. A type outside 1 to 7 matches no case, so nothing is queued, though
     * setComboNum has already run.
     */
    public void addGift(GiftTransferState param, boolean paramBoolean, int paramInt) {
        initTypeLists();
        param.setComboNum(paramInt);

        switch (paramInt) {
            case 1:
                if (paramBoolean) {
                    if (giftsByType.get(paramInt).size() > 0) {
                        GiftTransferState first = giftsByType.get(paramInt).get(0);
                        int insertIndex = findInsertIndex(giftsByType.get(paramInt));
                        // A flagged head is never displaced. With [A flagged, B] and no gifts from
                        // the current user, the index is 0 and becomes 1, so the new gift lands
                        // behind A.
                        if (first.isFlagged() && insertIndex == 0) {
                            insertIndex = 1;
                        }
                        giftsByType.get(paramInt).add(insertIndex, param);
                    } else {
                        giftsByType.get(paramInt).add(0, param);
                    }
                } else {
                    giftsByType.get(paramInt).add(param);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                // Priority types 2 to 5 and 7 go after the current user's last gift, or to index 0
                // when there is none. An empty list gives the same result by appending.
                if (paramBoolean) {
                    if (giftsByType.get(paramInt).size() > 0) {
                        int insertIndex = findInsertIndex(giftsByType.get(paramInt));
                        giftsByType.get(paramInt).add(insertIndex, param);
                    } else {
                        giftsByType.get(paramInt).add(param);
                    }
                } else {
                    giftsByType.get(paramInt).add(param);
                }
                break;
            case 6:
                if (paramBoolean) {
                    // Type 6 ignores the sender and always jumps to the front on a priority add.
                    giftsByType.get(paramInt).add(0, param);
                } else {
                    giftsByType.get(paramInt).add(param);
                }
                break;
        }
    }

    private List<GiftTransferState> getGiftsOfType(int paramInt) {
        return giftsByType.get(paramInt);
    }

    /**
     * Scans from the tail for the last gift whose sender equals the current valid user id and
     * returns the slot after it. For [own, other, own, other] the last match is index 2, so it
     * returns 3. With no match or an empty list it returns 0.
     */
    private int findInsertIndex(List<GiftTransferState> param) {
        if (param == null || param.size() == 0) {
            return 0;
        }

        for (int i = param.size() - 1; i >= 0; i--) {
            if (param.get(i).getGift().getUserId() == UserPrefs.getValidUserId()) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Empties the lists but keeps the same list objects, so the type-to-list mapping stays intact
     * for later adds.
     */
    public void clearAll() {
        if (giftsByType.size() > 0) {
            for (int i = 1; i <= 7; i++) {
                if (giftsByType.get(i) != null) {
                    giftsByType.get(i).clear();
                }
            }
        }
    }

    public boolean hasGiftOfType(int paramInt) {
        return CollectionUtils.isNotEmpty(getGiftsOfType(paramInt));
    }

    /**
     * The check outside the lock is only a fast path. The emptiness test is repeated while holding
     * the list's monitor, which is the same lock the synchronized list uses internally, because
     * another thread may have drained it in between. The method then returns null instead of
     * throwing.
     */
    public GiftTransferState pollGiftOfType(int paramInt) {
        if (hasGiftOfType(paramInt)) {
            List<GiftTransferState> list = getGiftsOfType(paramInt);
            synchronized (list) {
                if (!list.isEmpty()) {
                    return list.remove(0);
                }
            }
        }
        return null;
    }

    /**
     * Type 1 is served before type 4. If type 1 is seen non-empty but drained before the poll, the
     * method returns null without falling back to type 4.
     */
    public GiftTransferState pollBigGift() {
        int[] priorityTypes = {1, 4};
        for (int a : priorityTypes) {
            if (hasGiftOfType(a)) {
                return pollGiftOfType(a);
            }
        }
        return null;
    }

    /**
     * Same order and types as pollBigGift, so a true result here means pollBigGift would normally
     * find an entry.
     */
    public boolean hasPriorityGift() {
        int[] a = {1, 4};
        for (int b : a) {
            if (hasGiftOfType(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports sizes for types 1 to 5 only. After construction the map always holds seven lists, so
     * the empty-map text is reached only if the map is emptied some other way. Any exception while
     * reading replaces the whole text with a fixed error message.
     */
    public String describeSizes() {
        if (giftsByType.size() <= 0) {
            return "listSize为空";
        }

        String result = "";
        try {
            result += "bigGift = " + getGiftsOfType(1).size();
            result += ", middleConfigGift = " + getGiftsOfType(2).size();
            result += ", middleGift = " + getGiftsOfType(3).size();
            result += ", configGift = " + getGiftsOfType(4).size();
            result += ", normalGift = " + getGiftsOfType(5).size();
        } catch (Exception e) {
            DebugLog.e(e);
            result = "listSize报错";
        }
        return result;
    }
}
