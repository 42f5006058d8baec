package com.zaltatro.android.msgcenter;

/** Where a message or pendant leads when tapped: the jump type and its parameters as JSON text. */
public class JumpEntity {
    public int type;
    public String params;
}
