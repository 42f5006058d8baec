package com.zaltatro.android.app.dynamicentry.delegate;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.DynamicEntryProtocol;
import com.zaltatro.android.common.entity.DynamicEntryEntity;
import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The dynamic entry of a page: the entry the server handed out last (shown through showEntry),
 * asked for again on refresh, and opened on open() at its target; without an entry in memory the
 * target saved with the last red package is opened. How a target opens is the page's.
 */
public abstract class DynamicEntryDelegate {

    protected final DynamicEntryHost host;
    private DynamicEntryEntity.DataEntity entry;

    protected DynamicEntryDelegate(DynamicEntryHost host) {
        this.host = host;
    }

    /** The entry the server handed out; the page shows it from now on. */
    public void showEntry(DynamicEntryEntity.DataEntity entity) {
        this.entry = entity;
        onEntryShown(entity);
    }

    public DynamicEntryEntity.DataEntity getEntry() {
        return entry;
    }

    /** Asks the server for the entries again; a red package among them comes back through showEntry. */
    public void refresh() {
        new DynamicEntryProtocol().requestEntries();
    }

    /** Opens the entry's target; nothing when no target is known. */
    public void open() {
        String target = entry != null ? entry.getTarget() : PreferenceManager2.getInstance().getRedPackageTarget();
        if (TextUtils.isEmpty(target)) {
            return;
        }
        openTarget(target);
    }

    /** The page shows the entry (by default it only keeps it for open()). */
    protected void onEntryShown(DynamicEntryEntity.DataEntity entity) {
    }

    /** Opens the target (a page's address) over the host page. */
    protected abstract void openTarget(String target);
}
