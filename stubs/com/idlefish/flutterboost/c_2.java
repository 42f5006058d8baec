/*
 * Stand-in for the Flutter page-container library's entry point under its obfuscated name; it hands
 * on to the FlutterBoost stand-in for the channel. The Flutter engine can't be had here: the engine
 * runs no Dart code. It keeps the stack of open page containers, which the Flutter fragments open,
 * bring to the front and close.
 */
package com.idlefish.flutterboost;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    private final FlutterEngine engine = new FlutterEngine();
    private final List<e_2> records = new ArrayList<e_2>();

    /** Told when the engine has started and when it has been given up. */
    public abstract static class a_2 {
        /** The engine has started: channels may be set up now. */
        public abstract void if__2();

        public abstract void do__2();
    }

    public static c_2 do__3() {
        return INSTANCE;
    }

    public FlutterEngine byte__2() {
        return engine;
    }

    public FlutterBoost.BoostChannel new__2() {
        return FlutterBoost.instance().channel();
    }

    /** The record of the page in front, or null when none is open. */
    public synchronized e_2 for__2() {
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    /** The open container with this unique id, or null. */
    public synchronized com.idlefish.flutterboost.a.c_2 do__5(String uniqueId) {
        for (e_2 record : records) {
            if (record.getContainer().getUniqueId().equals(uniqueId)) {
                return record.getContainer();
            }
        }
        return null;
    }

    /** A page container has opened or come to the front: its record goes on top. */
    public synchronized void shown(com.idlefish.flutterboost.a.c_2 container) {
        closed(container);
        records.add(new e_2(container));
    }

    /** A page container has closed. */
    public synchronized void closed(com.idlefish.flutterboost.a.c_2 container) {
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).getContainer() == container) {
                records.remove(i);
            }
        }
    }
}
