package com.zaltatro.common.base;

/** The kinds of prompt a CommonDialog shows. */
public enum DialogTypes {
    /** The app is offline: the prompt offers to go online. */
    NETWORK_DISABLED
}
