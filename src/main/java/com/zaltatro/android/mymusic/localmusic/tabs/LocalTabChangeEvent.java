package com.zaltatro.android.mymusic.localmusic.tabs;

/** The local audio page switched between its tabs (local songs, downloads). */
public class LocalTabChangeEvent {
}
