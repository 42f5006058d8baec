package com.zaltatro.framework.musicfees.limitedfree;

/** Posted when the user's fee state of songs changed (a purchase recorded), so fee bars refresh. */
public class FeeChangeEvent {
}
