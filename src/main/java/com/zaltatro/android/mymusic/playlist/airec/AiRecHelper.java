package com.zaltatro.android.mymusic.playlist.airec;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;

/** The AI-recommendation entry of a song list page: whether it shows, and opening its page. */
public class AiRecHelper {

    /**
     * The entry shows only while the list holds a song that the recommendations can start from (one
     * with a mix id); the favourites list and the other lists are treated alike.
     */
    public static boolean shouldShowEntry(boolean hasOnlineSong, boolean favoriteList) {
        return hasOnlineSong;
    }

    /** Opens the recommendations for the playlist with the given mode, from the clicked entry. */
    public static void open(int recmod, Playlist playlist, View entry, DelegateFragment fragment, String from) {
        NavigationUtils.startAiRecFragmentWithArgs(fragment, new Bundle(), playlist, from, recmod, false);
    }
}
