/*
 * Wraps one boolean in a public mutable field, so code holding only a final reference can still
 * change it.
 */
package com.zaltatro.android.app.remixflutter.comment;

public class BooleanHolder {

    public boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }
}
