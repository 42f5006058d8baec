package com.zaltatro.common.msgcenter.store;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.KeyValueStore;

/**
 * Records what happened last to a message of the message centre (type 1: it arrived, 2: it was
 * shown, 4: it was clicked), when, and where from, for the message's reports.
 */
public class MsgCenterStore {
    private static final String KEY_PREFIX = "msgcenter_entry_";

    public static void saveEntry(MsgEntity entity, int type, long time) {
        saveEntry(entity, type, time, "");
    }

    public static void saveEntry(MsgEntity entity, int type, long time, String source) {
        if (entity == null) {
            return;
        }
        KeyValueStore.getInstance(KGCommonApplication.getContext()).put(
                KEY_PREFIX + entity.myuid + "_" + entity.tag + "_" + entity.msgid,
                type + "|" + time + "|" + (source == null ? "" : source));
    }
}
