/*
 * Stand-in for the Flutter page-container library's record of an open page (under its obfuscated
 * name): the container it holds. The Flutter engine can't be had here.
 */
package com.idlefish.flutterboost;

public class e_2 {
    private final com.idlefish.flutterboost.a.c_2 container;

    e_2(com.idlefish.flutterboost.a.c_2 container) {
        this.container = container;
    }

    public com.idlefish.flutterboost.a.c_2 getContainer() {
        return container;
    }
}
