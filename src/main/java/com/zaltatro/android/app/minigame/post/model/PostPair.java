/*
 * Immutable name and value string pair, both fixed at construction.
 */
package com.zaltatro.android.app.minigame.post.model;

public class PostPair {
    public final String name, value;

    public PostPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
