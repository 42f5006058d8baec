/*
 * Holds a long and an int in public mutable fields, with no behaviour.
 */
package com.zaltatro.android.app.remixflutter.comment;

public class PairHolder {

    public long longValue;
    public int intValue;
}
