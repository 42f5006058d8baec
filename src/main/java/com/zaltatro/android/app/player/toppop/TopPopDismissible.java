package com.zaltatro.android.app.player.toppop;

/**
 * What happens when a top pop on the player page goes away: onAction does it (mostly reporting
 * the dismissal); dismiss is how a click hides the pop.
 */
public interface TopPopDismissible {
    void onAction();

    default void dismiss() {
        onAction();
    }
}
