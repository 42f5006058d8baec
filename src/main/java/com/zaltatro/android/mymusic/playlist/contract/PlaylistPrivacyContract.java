package com.zaltatro.android.mymusic.playlist.contract;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;

import java.util.ArrayList;

/** Making a self-built playlist private or public again: the page and the presenter that does it. */
public interface PlaylistPrivacyContract {

    interface View {
        /** The change is done (success, with the message to toast) or failed (with the reason). */
        void updateCommentMenu(boolean success, String message);

        /** The header's action is usable again, or not while a change runs. */
        void setActionViewEnabled(boolean enabled);
    }

    interface Presenter {
        /** Flips the playlist's privacy; successMessage is what the page toasts once it is done. */
        void setPrivacy(Playlist playlist, String successMessage);

        /** The playlist's songs changed: its stored state follows them. */
        void refresh(Playlist playlist, ArrayList<KGMusicForUI> songs);

        /** Stops results from reaching the page. */
        void detach();
    }
}
