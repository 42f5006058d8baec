package com.zaltatro.android.app.eq.privilege;

/** A sound-effect privilege helper the player page keeps a field of; the privilege is checked by EqPrivilegeChecker. */
public class EqPrivilegeHelper {
}
