/*
 * Holds one reference in a public field, set by setValue and nulled by clearValue.
 */
package com.zaltatro.android.app.miniapp.main.stack;

public class ValueHolder<V> {

    public V value;

    public void setValue(V value) {
        this.value = value;
    }

    public void clearValue() {
        this.value = null;
    }

}
