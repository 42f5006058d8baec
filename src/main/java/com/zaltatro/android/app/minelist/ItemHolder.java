/*
 * Pairs an integer row type with an untyped data payload.
 */
package com.zaltatro.android.app.minelist;

public class ItemHolder {

    public int type;
    public Object data;

}
