/*
 * Mutable pair of an int code and a boolean flag, both set in the constructor.
 */
package com.zaltatro.android.audioidentify.model;

public class IntFlagHolder {

    public int code;
    public boolean enabled;

    public IntFlagHolder(int code, boolean enabled) {
        this.code = code;
        this.enabled = enabled;
    }

}
