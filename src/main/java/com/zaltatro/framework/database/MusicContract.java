package com.zaltatro.framework.database;

/**
 * The contract of the music tables. Its class name is the path segment that their content URIs
 * share (each table's PATH), so that the provider can tell those URIs apart.
 */
public final class MusicContract {
    private MusicContract() {
    }
}
