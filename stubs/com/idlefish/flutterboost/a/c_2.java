/*
 * Stand-in for the Flutter page-container library's page container (under its obfuscated name):
 * one open Flutter page and its unique id. The Flutter engine can't be had here, so the page shows
 * nothing; the containers still open and close as the app's code asks.
 */
package com.idlefish.flutterboost.a;

public class c_2 {
    private static int lastId;

    private final String uniqueId;

    public c_2() {
        synchronized (c_2.class) {
            this.uniqueId = System.currentTimeMillis() + "-" + (++lastId);
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
