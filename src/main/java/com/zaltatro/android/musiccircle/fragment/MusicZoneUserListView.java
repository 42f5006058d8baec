package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

/**
 * The page that lists the users of a dynamic (who played, liked or collected it), as its
 * presenter drives it.
 */
public interface MusicZoneUserListView {
    /** 0 loading, 1 empty, 2 failed, 3 the list. */
    void setViewState(int state);

    void setLoading(boolean loading);

    AbstractKGAdapter<MusicZoneUserBean> getAdapter();

    /** How many users the page's tab counts. */
    void updateCount(int page, int count);

    void updateHeader(int count, int isCollect);

    /** The first few users, shown in the header, and how many there are in all. */
    void showUsers(ArrayList<MusicZoneUserBean> users, int count);
}
