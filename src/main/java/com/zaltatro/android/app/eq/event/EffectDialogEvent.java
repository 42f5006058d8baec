package com.zaltatro.android.app.eq.event;

/**
 * Asks the player page to show a shared sound effect in its effect dialog: the effect's id and
 * name, its option list ({@code items}), its effect type and the data the chosen effect is
 * applied with ({@code extra}).
 */
public class EffectDialogEvent {
    public final String id;
    public final String name;
    public final String items;
    public final int type;
    public final Object extra;

    public EffectDialogEvent(String id, String name, String items, int type, Object extra) {
        this.id = id;
        this.name = name;
        this.items = items;
        this.type = type;
        this.extra = extra;
    }
}
