/*
 * Holds the Listener that RelativeListLoader reports to. onLoadStart arrives on an io thread and
 * the other three callbacks arrive on the main thread.
 */
package com.zaltatro.android.netmusic.discovery.relativelist.loader;

import android.util.LongSparseArray;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.common.userCenter.RoomUser;

import java.util.ArrayList;

public class ListCallbacks {
    public interface Listener {
        void onLoadStart();

        void onLoadFailed();

        void onUsersLoaded(LongSparseArray<RoomUser> userMap);

        void onItemsLoaded(ArrayList<MasterListItem> items, ArrayList<MasterListItem> tagGroups);
    }
}
