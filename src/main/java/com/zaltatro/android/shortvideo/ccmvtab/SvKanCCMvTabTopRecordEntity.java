package com.zaltatro.android.shortvideo.ccmvtab;

/**
 * How often a pinned (top-mode) MV of the CC MV tab has been shown; kept as JSON so that an MV
 * shown more often than its limit leaves the top of the list.
 */
public class SvKanCCMvTabTopRecordEntity {
    public String mvid = "";
    /** The times the pinned MV has been shown. */
    public int top_max;

    /** A new record of the item's MV, not shown yet. */
    public static SvKanCCMvTabTopRecordEntity build(SvKanCCMVTabRecEntity.SvCCMVItemData item) {
        SvKanCCMvTabTopRecordEntity record = new SvKanCCMvTabTopRecordEntity();
        record.mvid = item.mvid;
        return record;
    }
}
