/*
 * Carries no data; posting an instance is itself the refresh signal.
 */
package com.zaltatro.android.app.minigame.gift.event;

public class GiftRefreshEvent {
}
