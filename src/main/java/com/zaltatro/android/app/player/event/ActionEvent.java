package com.zaltatro.android.app.player.event;

/** The user acted on a control of the player page; the name says which ("倍速按钮" ...). */
public class ActionEvent {
    private final String name;

    public ActionEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
