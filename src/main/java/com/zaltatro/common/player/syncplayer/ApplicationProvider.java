/*
 * Returns the application by casting the context held by KGCommonApplication to Application.
 */
package com.zaltatro.common.player.syncplayer;

import android.app.Application;

import com.zaltatro.common.app.KGCommonApplication;

public class ApplicationProvider {
    public static Application getApplication() {
        return (Application) KGCommonApplication.getContext();
    }
}
