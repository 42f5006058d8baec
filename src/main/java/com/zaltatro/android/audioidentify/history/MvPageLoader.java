package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.MusicWrapper;

import java.util.ArrayList;

/**
 * The page of the saved recordings, as its presenter sees it: a full load, the row left out after a
 * deletion, or no rows after everything was deleted.
 */
public interface MvPageLoader {

    void showRecords(ArrayList<MusicWrapper> data);

    void removeItem(int position);

    void clearRecords();
}
