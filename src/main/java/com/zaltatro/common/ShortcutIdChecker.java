package com.zaltatro.common;

import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ids of the home-screen shortcuts that the server switches on and off (the dynamic entries),
 * and whether each is shown. DynamicEntryProtocol keeps the shown flag of each entry in
 * PreferenceManager2 ("launcherEntryVisible_" + id); the launcher hides the others and, when one
 * shows again, puts it back at the slot it had.
 */
public class ShortcutIdChecker {
    public static final int redPacket = 16;
    public static final int tingshu = 17;
    public static final int firstConcert = 21;
    public static final int game = 24;
    public static final int explore = 26;
    public static final int young = 27;
    public static final int musicZoneId = 29;
    public static final int miniApp = 34;

    public static final int RED_PACKAGE_ID = redPacket;

    /** The dynamic-entry keys that name a home-screen shortcut, with the shortcut's id. */
    public static final Map<String, Long> LAUNCHER_ENTRY_IDS;

    static {
        Map<String, Long> ids = new LinkedHashMap<>();
        ids.put("listen_book", (long) tingshu);
        ids.put("first_concert", (long) firstConcert);
        ids.put("game", (long) game);
        ids.put("explore", (long) explore);
        ids.put("young", (long) young);
        ids.put("music_zone", (long) musicZoneId);
        ids.put("mini_app", (long) miniApp);
        LAUNCHER_ENTRY_IDS = Collections.unmodifiableMap(ids);
    }

    private static final String VISIBLE_KEY = "launcherEntryVisible_";
    private static final String SLOT_KEY = "launcherEntrySlot_";

    /** Whether the server shows the shortcut now. */
    public static boolean isEntryEnabled(long id) {
        return PreferenceManager2.getInstance().getBoolean(VISIBLE_KEY + id, false);
    }

    /** Whether the listen-book shortcut is shown. */
    public static boolean isListenBookEnabled() {
        return isEntryEnabled(tingshu);
    }

    /** Whether the server's dynamic entry (the play entry of the listen page) is on. */
    public static boolean isDynamicEntryEnabled() {
        return PreferenceManager2.getInstance().isPlayFxEntryEnabled();
    }

    /** A stored layout id that the launcher may show: a shortcut id that is not hidden. */
    public static boolean isValid(long id) {
        return id > 0 && !HiddenShortcutStore.getInstance().getHiddenIds().contains(id);
    }

    /** The server-switched shortcuts (dynamic entries and the red packet). */
    private static List<Long> dynamicIds() {
        List<Long> ids = new ArrayList<>(LAUNCHER_ENTRY_IDS.values());
        ids.add((long) RED_PACKAGE_ID);
        return ids;
    }

    /** The server-switched shortcuts that are shown now. */
    public static class Registry {
        private static final Registry INSTANCE = new Registry();

        public static Registry getInstance() {
            return INSTANCE;
        }

        public List<Long> getIds() {
            List<Long> shown = new ArrayList<>();
            for (Long id : dynamicIds()) {
                if (isEntryEnabled(id)) {
                    shown.add(id);
                }
            }
            return shown;
        }
    }

    /**
     * The hidden server-switched shortcuts and the slots they had (0-4 the desk row, 5 and up the
     * hot seats). A slot is kept from the time the shortcut is hidden until it shows again.
     */
    public static class HiddenShortcutStore {
        private static final HiddenShortcutStore INSTANCE = new HiddenShortcutStore();
        private final Map<Long, Integer> pendingSlots = new HashMap<>();

        public static HiddenShortcutStore getInstance() {
            return INSTANCE;
        }

        public List<Long> getHiddenIds() {
            List<Long> hidden = new ArrayList<>();
            for (Long id : dynamicIds()) {
                if (!isEntryEnabled(id)) {
                    hidden.add(id);
                }
            }
            return hidden;
        }

        /** Whether the hidden shortcut's slot is not kept yet. */
        public synchronized boolean needsRelocation(long id) {
            return !pendingSlots.containsKey(id) && PreferenceManager2.getInstance().getInt(SLOT_KEY + id, -1) < 0;
        }

        public synchronized void setRelocationIndex(long id, int index) {
            pendingSlots.put(id, index);
        }

        /** Keeps the slots set since the last commit. */
        public synchronized void commitChanges() {
            for (Map.Entry<Long, Integer> slot : pendingSlots.entrySet()) {
                PreferenceManager2.getInstance().putInt(SLOT_KEY + slot.getKey(), slot.getValue());
            }
            pendingSlots.clear();
        }

        /** The shortcuts shown again since they were hidden: those that are shown and still have a kept slot. */
        public List<Long> getFirstShownIds() {
            List<Long> firstShown = new ArrayList<>();
            for (Long id : dynamicIds()) {
                if (isEntryEnabled(id) && PreferenceManager2.getInstance().getInt(SLOT_KEY + id, -1) >= 0) {
                    firstShown.add(id);
                }
            }
            return firstShown;
        }

        /** The slot the shortcut had, -1 for none; reading it gives it up, as the shortcut takes it back. */
        public synchronized int getPreferredSlot(long id) {
            int slot = PreferenceManager2.getInstance().getInt(SLOT_KEY + id, -1);
            PreferenceManager2.getInstance().remove(SLOT_KEY + id);
            return slot;
        }
    }
}
