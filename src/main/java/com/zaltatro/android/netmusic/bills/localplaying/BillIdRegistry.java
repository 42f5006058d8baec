/*
 * Keeps one process-wide list of registered IDs, created on the first register call; until then
 * every lookup returns false, and registering an ID already present adds nothing.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

import java.util.ArrayList;
import java.util.List;

public class BillIdRegistry {

    public static List<String> ids;

    public static boolean isRegistered(String id) {
        if (ids == null) {
            return false;
        }
        return ids.contains(id);
    }

    public static void register(String id) {
        if (ids == null) {
            ids = new ArrayList<>();
        }
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

}
