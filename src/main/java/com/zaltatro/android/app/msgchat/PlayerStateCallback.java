package com.zaltatro.android.app.msgchat;

import com.zaltatro.android.kuqun.kuqunchat.entities.KuqunChatEntity;

import java.util.ArrayList;

/** What a chat page hears from its input panel: the more panel, the picture entries, the kuqun list. */
public class PlayerStateCallback {

    public interface StateListener {
        /** Whether the input panel shows its "more" button. */
        boolean isMorePanelEnabled();

        void onInputCleared();

        void onMorePanelHide();

        void onMorePanelShow();

        /** The panel's "album" entry: pick pictures from the gallery. */
        void onGalleryClick();

        /** The panel's "camera" entry: take a picture. */
        void onCameraClick();

        /** The kuqun chats the user may forward to, of the given connection type. */
        void onKuqunChatListReceived(String connectType, ArrayList<KuqunChatEntity> kuqunChatList);

        void onSwitchChanged(boolean checked);

        /** The panel's "K-song work" entry: pick a work to share. */
        void onShareKtvClick();
    }
}
