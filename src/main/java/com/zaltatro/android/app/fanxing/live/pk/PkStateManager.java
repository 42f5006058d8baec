package com.zaltatro.android.app.fanxing.live.pk;

import com.zaltatro.android.app.fanxing.live.hall.state.RoomPagerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The live lists' room pagers: when a list page shows, the PK states of the rooms that each pager
 * follows are asked for again. A pager that is gone drops out.
 */
public class PkStateManager {

    private static final PkStateManager INSTANCE = new PkStateManager();

    private final List<WeakReference<RoomPagerApi>> pagers = new ArrayList<WeakReference<RoomPagerApi>>();

    public static PkStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(RoomPagerApi pager) {
        pagers.add(new WeakReference<RoomPagerApi>(pager));
    }

    public void refreshPkState() {
        List<RoomPagerApi> live = new ArrayList<RoomPagerApi>();
        synchronized (this) {
            for (Iterator<WeakReference<RoomPagerApi>> it = pagers.iterator(); it.hasNext(); ) {
                RoomPagerApi pager = it.next().get();
                if (pager == null) {
                    it.remove();
                } else {
                    live.add(pager);
                }
            }
        }
        for (RoomPagerApi pager : live) {
            pager.refresh();
        }
    }
}
