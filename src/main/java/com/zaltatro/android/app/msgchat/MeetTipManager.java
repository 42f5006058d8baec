package com.zaltatro.android.app.msgchat;

import java.util.ArrayList;

/** Keeps the greetings the server offered for first chats, so later chats need not ask again. */
public class MeetTipManager {

    private static final MeetTipManager INSTANCE = new MeetTipManager();

    private ArrayList<String> cachedTips;

    public static MeetTipManager getInstance() {
        return INSTANCE;
    }

    /** A copy of the kept greetings; null before the first answer. */
    public synchronized ArrayList<String> getCachedTips() {
        return cachedTips == null ? null : new ArrayList<>(cachedTips);
    }

    public synchronized void setCachedTips(ArrayList<String> tips) {
        cachedTips = tips == null ? null : new ArrayList<>(tips);
    }
}
