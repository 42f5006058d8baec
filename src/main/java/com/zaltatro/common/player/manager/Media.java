package com.zaltatro.common.player.manager;

import android.os.Parcelable;

/**
 * A playable item (an MV and the like): where it is played and downloaded from, and the
 * Initiator of the screen that handed it on, kept in a holder so that it can be set after the
 * item is made.
 */
public abstract class Media implements Parcelable {

    protected final InitiatorHolder initiatorHolder = new InitiatorHolder();

    public abstract String getPlayUrl();

    public abstract String getDownloadUrl();

    public Initiator getInitiator() {
        return initiatorHolder.getInitiator();
    }

    public void setInitiator(Initiator initiator) {
        initiatorHolder.setInitiator(initiator);
    }

    /** Holds the Initiator of a Media. */
    public static class InitiatorHolder {
        private Initiator initiator;

        public Initiator getInitiator() {
            return initiator;
        }

        public void setInitiator(Initiator initiator) {
            this.initiator = initiator;
        }
    }
}
