package com.zaltatro.common.event;

/** An action asked of the radio, by name; ACTION_SPECIAL goes to the special radio. */
public class RadioActionEvent {

    public static final String ACTION_SPECIAL = "special";

    public final String action;

    public RadioActionEvent(String action) {
        this.action = action;
    }
}
