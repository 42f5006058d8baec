/*
 * Returns the argument unchanged, or throws a NullPointerException with no message when it is
 * null.
 */
package com.zaltatro.android.app.miniapp.widget.multitype;

public final class Checks {

    public static <T> T requireNonNull(T obj) {
        if(obj == null){
            throw new NullPointerException();
        }
        return obj;
    }

}
