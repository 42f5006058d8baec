/*
 * Value object for one queue entry: identity is the key, index and count triple used by equals,
 * hashCode and getFullKey, while weight, page, sortOrder, extra, active and flags are mutable
 * attributes outside that identity. Setters return the item for chaining, flags form a bit set
 * that is only added to, and clone and copyItem give a field-by-field copy.
 */
package com.zaltatro.android.app.tabting.x.queue.data;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

//掌听队列项
public class QueueItem implements Cloneable {
    //flags标志定义
    public static final int FLAG_LOCKED = 0x0001;
    /**
     * Flag bits are distinct powers of two (1, 4 and 16), so addFlags(FLAG_LOCKED, FLAG_SKIP)
     * leaves flags at 5, and hasSkipFlag tests 5 & 4 == 4 as true.
     */
    public static final int FLAG_SKIP = 1 << 2;
    public static final int FLAG_CACHE_ADDED = 1 << 4;

    /**
     * 队列项标识
     */
    private String key;
    /**
     * 顺位下标
     */
    private int index;
    /**
     * 是否开启状态
     */
    private int active;
    private int count = 1, weight = 1, page = -1, sortOrder = -1, extra = 0;
    /**
     * 标志位
     */
    private int flags = 0;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyItem();
    }

    public String getKey() {
        return key;
    }

    public QueueItem setKey(String key) {
        this.key = key;
        return this;
    }


    public int getIndex() {
        return index;
    }

    public QueueItem setIndex(int index) {
        this.index = index;
        return this;
    }

    public boolean isActive() {
        // Only the exact value 1 counts as active; 0, 2 or any other value reads as inactive.
        return active == 1;
    }

    public QueueItem setActive(int active) {
        this.active = active;
        return this;
    }

    public int getCount() {
        return count;
    }

    public QueueItem setCount(int count) {
        this.count = count;
        return this;
    }

    public int getWeight() {
        return weight;
    }

    public QueueItem setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public QueueItem setPage(int page) {
        this.page = page;
        return this;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public QueueItem setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public QueueItem setExtra(int extra) {
        this.extra = extra;
        return this;
    }

    public int getExtra() {
        return this.extra;
    }

    /**
     * 重置默认参数
     */
    public void resetDefaults() {
        // Restores weight, page, sortOrder and extra to their field defaults but leaves key,
        // index, count, active and flags untouched.
        this.setWeight(1).setPage(-1).setSortOrder(-1).setExtra(0);
    }

    public String getCacheKey() {
        // Plain concatenation: key "x", index 2, count 1 gives cache key "x1" and full key "x21".
        return key + count;
    }

    public String getFullKey() {
        return key + index + count;
    }

    /**
     * 添加标志
     *
     * @param addFlags 多个标志
     * @return QueueItem
     */
    public QueueItem addFlags(int... addFlags) {
        if (addFlags != null && addFlags.length > 0) {
            for (int flag : addFlags) {
                flags |= flag;
            }
        }
        return this;
    }

    public boolean hasLockFlag() {
        return (flags & FLAG_LOCKED) == FLAG_LOCKED;
    }

    public boolean hasCacheFlag() {
        return (flags & FLAG_CACHE_ADDED) == FLAG_CACHE_ADDED;
    }

    public boolean hasSkipFlag() {
        return (flags & FLAG_SKIP) == FLAG_SKIP;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QueueItem)) return false;
        QueueItem other = (QueueItem) obj;
        return TextUtils.equals(key, other.key)
                && index == other.index
                && count == other.count;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + index;
        return 31 * result + count;
    }

    /**
     * super.clone copies every field, all primitives or a String, so the copy shares no mutable
     * state; on CloneNotSupportedException the error is logged and null is returned.
     */
    public QueueItem copyItem() {
        QueueItem newItem = null;
        try {
            newItem = (QueueItem) super.clone();
        } catch (CloneNotSupportedException e) {
            DebugLog.e(e);
        }
        return newItem;
    }

}
