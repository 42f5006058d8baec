package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.MusicWrapper;

/**
 * The presenter of the saved recordings: loads them, deletes one (by its record id, at its list
 * position) or all of them, and ends its pending work on destroy.
 */
public interface PopupMenuFactory {

    void load();

    void delete(long recordId, int position, MusicWrapper record);

    void deleteAll();

    void destroy();
}
