/*
 * Holds nested callback types, among them a no-argument completion hook.
 */
package com.zaltatro.android.audiobook.asset.main;

public interface Callbacks {

    public interface Marker2 {
    }

    public interface Callback {

        public void onFinished();
    }

}
