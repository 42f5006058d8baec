package com.zaltatro.android.app.player.event;

/**
 * A message for the player page's handler: what it is, and its object and two arguments (a
 * negative argument is not set). An Integer.MIN_VALUE object cancels a pending message of the kind.
 */
public class PlayerMessageEvent {
    public final int what;
    private final Object obj;
    private final int arg1;
    private final int arg2;

    public PlayerMessageEvent(int what) {
        this(what, null, -1, -1);
    }

    public PlayerMessageEvent(int what, Object obj) {
        this(what, obj, -1, -1);
    }

    public PlayerMessageEvent(int what, Object obj, int arg1, int arg2) {
        this.what = what;
        this.obj = obj;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public Object getObj() {
        return obj;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }
}
