/*
 * Callback that receives whether a loading indicator is now shown or hidden.
 */
package com.zaltatro.android.app.miniapp.main.page;

public interface LoadingStateListener {

    void onLoadingStateChanged(boolean show);
}
