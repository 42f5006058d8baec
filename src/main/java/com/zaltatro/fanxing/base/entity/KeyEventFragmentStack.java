package com.zaltatro.fanxing.base.entity;

import com.zaltatro.fanxing.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The fragments that take an activity's key presses, in registration order. The activity walks
 * them from the last registered back (listIterator starts at the end).
 */
public class KeyEventFragmentStack {

    public static class StackEntry {
        public final BaseFragment fragment;

        StackEntry(BaseFragment fragment) {
            this.fragment = fragment;
        }
    }

    private final List<StackEntry> entries = new ArrayList<>();

    /** A fragment already in the stack is moved to the top. */
    public void add(BaseFragment fragment) {
        remove(fragment);
        entries.add(new StackEntry(fragment));
    }

    public void remove(BaseFragment fragment) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).fragment == fragment) {
                entries.remove(i);
            }
        }
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    /** Positioned after the last entry, for walking back with hasPrevious/previous. */
    public ListIterator<StackEntry> listIterator() {
        return entries.listIterator(entries.size());
    }
}
