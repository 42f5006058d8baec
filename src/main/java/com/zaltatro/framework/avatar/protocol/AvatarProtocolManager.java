package com.zaltatro.framework.avatar.protocol;

import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;

/**
 * The singer avatar of the song playing, as the playing bar asks for it: the service shows it or
 * not, and fetches it anew on request.
 */
public class AvatarProtocolManager {
    private static final AvatarProtocolManager instance = new AvatarProtocolManager();

    public static AvatarProtocolManager getInstance() {
        return instance;
    }

    /** Whether the service shows the singer avatar at all (not for a kuqun or an ad). */
    public void setAvatarEnabled(boolean enabled) {
        AvatarIpcFacade.setAvatarVisible(enabled);
    }

    /** Fetches the avatar of the song playing; the change comes back as an avatar broadcast. */
    public void requestAvatar() {
        AvatarIpcFacade.refreshAvatar();
    }
}
