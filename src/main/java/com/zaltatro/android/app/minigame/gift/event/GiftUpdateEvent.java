package com.zaltatro.android.app.minigame.gift.event;

/**
 * Marker event posted when the web page reports that the user's gifts changed (after a recharge);
 * only its type carries meaning.
 */
public class GiftUpdateEvent {
}
