/*
 * Wraps an int list-type code that is fixed at construction.
 */
package com.zaltatro.framework.mymusic.cloudtool;

public class ListTypeCode {
    private int code;

    public ListTypeCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
