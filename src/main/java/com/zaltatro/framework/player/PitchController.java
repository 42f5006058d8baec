package com.zaltatro.framework.player;

import com.zaltatro.framework.service.PlayerManager;

/** The pitch (in semitones) that the player plays at. */
public class PitchController {
    private static final PitchController INSTANCE = new PitchController();

    public static PitchController getInstance() {
        return INSTANCE;
    }

    public void setPitch(int semitones) {
        PlayerManager.getInstance().setPitch(semitones);
    }
}
