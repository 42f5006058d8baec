package com.zaltatro.android.common.entity;

/**
 * A tag of a song list. The cloud list page only keeps a list of them and reads nothing from it,
 * so it holds no members.
 */
public class MusicTag {
}
