package com.zaltatro.common.player.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The play queue: the songs in order, the index of the current one and the play mode that picks
 * the next and the previous one. Modes: 1 repeat all (in order, from the last back to the first),
 * 2 repeat one (the current song again), 3 random (any other song, not the current one).
 */
public class PlayQueue<T> {

    /** No index: an empty queue, or no mode saved. */
    public static final int NONE = -1;
    public static final int INVALID_PLAY_INDEX = -1;

    public static final int MODE_REPEAT_ALL = 1;
    public static final int MODE_REPEAT_ONE = 2;
    public static final int MODE_RANDOM = 3;
    public static final int DEFAULT_MODE = MODE_REPEAT_ALL;

    /** Told when the queue is replaced as a whole. */
    public interface PlayerEventListener {
        void onReload();
    }

    /** Told when repeat-all steps from the last song back to the first. */
    public interface PlayerCycleListener {
        void onCycle(int from, int to);
    }

    private final List<T> items = new ArrayList<T>();
    private final Random random = new Random();
    private int position = NONE;
    private int playMode = DEFAULT_MODE;
    private PlayerEventListener eventListener;
    private PlayerCycleListener cycleListener;

    public void setEventListener(PlayerEventListener listener) {
        this.eventListener = listener;
    }

    public void setCycleListener(PlayerCycleListener listener) {
        this.cycleListener = listener;
    }

    public synchronized int getPlayMode() {
        return playMode;
    }

    /** Unknown modes fall back to repeat all. */
    public synchronized void setPlayMode(int mode) {
        playMode = mode == MODE_REPEAT_ONE || mode == MODE_RANDOM ? mode : MODE_REPEAT_ALL;
    }

    public synchronized int getCurrentIndex() {
        return position;
    }

    /** An index outside the queue is ignored. */
    public synchronized void setCurrentIndex(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        int old = position;
        position = index;
        if (playMode == MODE_REPEAT_ALL && old == items.size() - 1 && index == 0 && old > 0
                && cycleListener != null) {
            cycleListener.onCycle(old, index);
        }
    }

    public int getPosition() {
        return getCurrentIndex();
    }

    public void setPosition(int index) {
        setCurrentIndex(index);
    }

    // The queue as the player manager also reads it, as a list with a current position.
    public int getCurrentPosition() {
        return getCurrentIndex();
    }

    public void setCurrentPosition(int index) {
        setCurrentIndex(index);
    }

    public int size() {
        return getSize();
    }

    public synchronized T get(int index) {
        return items.get(index);
    }

    /** Appends one song at the end. */
    public synchronized void add(T item) {
        insertAt(items.size(), item);
    }

    /** Replaces the queue as replaceAll does; true when the new songs differ from the old ones. */
    public boolean setList(List<T> newItems, boolean notify) {
        boolean changed;
        synchronized (this) {
            changed = !items.equals(newItems == null ? new ArrayList<T>() : newItems);
        }
        replaceAll(newItems, notify);
        return changed;
    }

    public synchronized T getCurrentItem() {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The index the play mode picks after the current song, or NONE for an empty queue. */
    public synchronized int getNextIndex() {
        int size = items.size();
        if (size == 0) {
            return NONE;
        }
        if (position < 0) {
            return 0;
        }
        switch (playMode) {
            case MODE_REPEAT_ONE:
                return position;
            case MODE_RANDOM:
                return randomOtherIndex(size);
            default:
                return (position + 1) % size;
        }
    }

    /** The index the play mode picks before the current song, or NONE for an empty queue. */
    public synchronized int getPreviousIndex() {
        int size = items.size();
        if (size == 0) {
            return NONE;
        }
        if (position < 0) {
            return 0;
        }
        switch (playMode) {
            case MODE_REPEAT_ONE:
                return position;
            case MODE_RANDOM:
                return randomOtherIndex(size);
            default:
                return (position - 1 + size) % size;
        }
    }

    private int randomOtherIndex(int size) {
        if (size == 1) {
            return 0;
        }
        int index = random.nextInt(size - 1);
        return index >= position ? index + 1 : index;
    }

    public synchronized boolean contains(T item) {
        return items.contains(item);
    }

    public synchronized int getCount() {
        return items.size();
    }

    public synchronized int getSize() {
        return items.size();
    }

    /** A copy of the songs in queue order. */
    public synchronized List<T> getList() {
        return new ArrayList<T>(items);
    }

    public List<T> getWrappers() {
        return getList();
    }

    public List<T> getQueue() {
        return getList();
    }

    /** Inserts at index (clamped to the queue); the current song stays current. */
    public synchronized void insertAt(int index, T item) {
        index = Math.max(0, Math.min(index, items.size()));
        items.add(index, item);
        if (position < 0) {
            position = 0;
        } else if (index <= position) {
            position++;
        }
    }

    /** Inserts several songs at index, in their order; the current song stays current. */
    public synchronized void insertAt(int index, T[] newItems) {
        if (newItems == null) {
            return;
        }
        index = Math.max(0, Math.min(index, items.size()));
        for (int i = 0; i < newItems.length; i++) {
            insertAt(index + i, newItems[i]);
        }
    }

    /** Inserts right after the current song and makes it current. */
    public synchronized void insertAndSelect(T item) {
        int index = position < 0 ? items.size() : position + 1;
        items.add(index, item);
        position = index;
    }

    /** Inserts the songs right after the current one and makes the first of them current. */
    public synchronized void insertAndSelect(T[] newItems) {
        if (newItems == null || newItems.length == 0) {
            return;
        }
        int index = position < 0 ? items.size() : position + 1;
        items.addAll(index, Arrays.asList(newItems));
        position = index;
    }

    /** Appends the songs at the end; the current song stays current. */
    public synchronized void append(T[] newItems) {
        insertAt(items.size(), newItems);
    }

    /** Moves one song; the current song stays current. */
    public synchronized void move(int from, int to) {
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size() || from == to) {
            return;
        }
        T current = getCurrentItem();
        items.add(to, items.remove(from));
        position = items.indexOf(current);
    }

    /**
     * Removes one song. Removing one before the current song keeps the current one; removing the
     * current song leaves the index on the song that followed it.
     */
    public synchronized void removeAt(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        if (items.isEmpty()) {
            position = NONE;
        } else if (index < position) {
            position--;
        } else if (position >= items.size()) {
            position = items.size() - 1;
        }
    }

    /** Replaces the whole queue and starts at its first song; notify tells the event listener. */
    public void replaceAll(T[] newItems, boolean notify) {
        replaceAll(newItems == null ? null : Arrays.asList(newItems), notify);
    }

    public void replaceAll(List<T> newItems, boolean notify) {
        PlayerEventListener listener;
        synchronized (this) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            position = items.isEmpty() ? NONE : 0;
            listener = eventListener;
        }
        if (notify && listener != null) {
            listener.onReload();
        }
    }

    public synchronized void clear() {
        items.clear();
        position = NONE;
    }
}
