package com.zaltatro.android.app.player.event;

/**
 * Tells the player page whether its pages are to be read by accessibility services (true) or
 * hidden from them with their descendants (false).
 */
public class ImportantForAccessibilityEvent {
    public final boolean importantForAccessibility;

    public ImportantForAccessibilityEvent(boolean importantForAccessibility) {
        this.importantForAccessibility = importantForAccessibility;
    }
}
