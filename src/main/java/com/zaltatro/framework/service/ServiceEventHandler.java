package com.zaltatro.framework.service;

/**
 * The handling of the errors PlayerManager hands on while a sound effect is on: the effect is
 * turned off first, and the song is played again from where it stopped; a second error goes to
 * the default handling.
 */
public class ServiceEventHandler implements ErrorHandler {
    private final PlayerManager manager;

    public ServiceEventHandler(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleError(int whichPlayer, int errorCode) {
        if (manager.isAudioEffectEnabled()) {
            manager.setAudioEffectMode(0);
            manager.replayPlaying(Math.max(0, manager.getCurrentPosition()));
        } else {
            manager.getDefaultErrorHandler().handleError(whichPlayer, errorCode);
        }
    }
}
