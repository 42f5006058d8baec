package com.zaltatro.android.app.player.event;

/**
 * Tells the player page whether its pages are to be read by accessibility services: one of
 * View's IMPORTANT_FOR_ACCESSIBILITY values.
 */
public class ImportantForAccessibilityEvent {
    public final int importantForAccessibility;

    public ImportantForAccessibilityEvent(int importantForAccessibility) {
        this.importantForAccessibility = importantForAccessibility;
    }
}
