package com.zaltatro.android.mymusic.localmusic.adapter;

import android.view.View;

/** A local song list whose rows can be ticked in the list's edit mode. */
public interface SelectableAdapter {

    /** Whether the rows show their select boxes. */
    void setCheckboxVisible(boolean visible);

    /** The rows' action (more) buttons go to the listener; the button's tag is the row's song. */
    void setActionListener(View.OnClickListener listener);

    /** The order the rows are sorted by (a sort type of SettingPreferences). */
    void setSortType(int sortType);

    /** Ticks all rows, or none. */
    void setSelectAll(boolean selected);
}
