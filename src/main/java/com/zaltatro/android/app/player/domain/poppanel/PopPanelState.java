package com.zaltatro.android.app.player.domain.poppanel;

/**
 * Which style the player page's live pop shows in: the bubble (show type "0" of the live query)
 * or the player pop. The top pop layout sets it each time it builds the pop for a query result;
 * the click and close reports read it.
 */
public class PopPanelState {
    private static volatile boolean bubbleStyle;

    public static boolean isBubbleStyle() {
        return bubbleStyle;
    }

    public static void setBubbleStyle(boolean bubble) {
        bubbleStyle = bubble;
    }
}
