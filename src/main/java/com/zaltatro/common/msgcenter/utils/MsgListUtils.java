package com.zaltatro.common.msgcenter.utils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps a chat's shown message list: adds messages at its head (older ones) or its tail (newer
 * ones), once each by message id when asked, and swaps in newer copies of messages it holds.
 */
public class MsgListUtils {

    /** Adds the message at the head (atHead) or the tail; with unique, not when its id is there. */
    @SuppressWarnings("unchecked")
    public static void addMessage(List list, MsgEntity msg, boolean atHead, boolean unique) {
        if (list == null || msg == null || (unique && indexOf(list, msg.msgid) >= 0)) {
            return;
        }
        if (atHead) {
            list.add(0, msg);
        } else {
            list.add(msg);
        }
    }

    /** Adds the messages, in their order, at the head (atHead) or the tail of the list. */
    @SuppressWarnings("unchecked")
    public static void addMessages(List list, List data, boolean atHead, boolean unique) {
        if (list == null || data == null) {
            return;
        }
        List<MsgEntity> toAdd = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        for (Object item : data) {
            MsgEntity msg = (MsgEntity) item;
            if (unique && (indexOf(list, msg.msgid) >= 0 || !ids.add(msg.msgid))) {
                continue;
            }
            toAdd.add(msg);
        }
        if (atHead) {
            list.addAll(0, toAdd);
        } else {
            list.addAll(toAdd);
        }
    }

    /** The messages of data whose ids the list does not hold yet. */
    public static List<MsgEntity> filterNewMessages(List list, List data) {
        List<MsgEntity> fresh = new ArrayList<>();
        if (data == null) {
            return fresh;
        }
        for (Object item : data) {
            MsgEntity msg = (MsgEntity) item;
            if (list == null || indexOf(list, msg.msgid) < 0) {
                fresh.add(msg);
            }
        }
        return fresh;
    }

    /**
     * Puts each message of data in the place of the list's message of the same id, then sorts the
     * list when sort; false when some message of data was not in the list (the list is stale).
     */
    @SuppressWarnings("unchecked")
    public static boolean replaceMessages(List list, List data, boolean sort) {
        if (list == null || data == null) {
            return false;
        }
        boolean allFound = true;
        for (Object item : data) {
            MsgEntity msg = (MsgEntity) item;
            int index = indexOf(list, msg.msgid);
            if (index >= 0) {
                list.set(index, msg);
            } else {
                allFound = false;
            }
        }
        if (sort) {
            Collections.sort(list);
        }
        return allFound;
    }

    private static int indexOf(List list, long msgid) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof MsgEntity && ((MsgEntity) item).msgid == msgid) {
                return i;
            }
        }
        return -1;
    }
}
