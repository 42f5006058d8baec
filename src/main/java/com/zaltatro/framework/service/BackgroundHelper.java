package com.zaltatro.framework.service;

import com.zaltatro.framework.service.entity.PlayErrorInfo;

/**
 * The default handling of the errors PlayerManager hands on: the song is tried again at a lower
 * quality; when there is none, the error is reported and the player moves on.
 */
public class BackgroundHelper implements ErrorHandler {
    private final PlayerManager manager;

    public BackgroundHelper(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleError(int whichPlayer, int errorCode) {
        if (manager.tryReduceQualityOnAuthFail()) {
            return;
        }
        PlayErrorInfo info = new PlayErrorInfo();
        // As PlayerManager does for the codes it has no own error code for.
        info.setErrorCode(errorCode + 2000);
        manager.onPlayError(info, whichPlayer, errorCode);
    }
}
