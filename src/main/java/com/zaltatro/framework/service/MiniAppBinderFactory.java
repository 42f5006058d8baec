/*
 * Maps an IPC name to a binder: only the mini-app player key returns a new PlaybackStub, and null
 * or any other name returns null.
 */
package com.zaltatro.framework.service;

import android.os.Binder;

import com.zaltatro.android.app.miniapp.engine.player.PlaybackStub;
import com.zaltatro.framework.service.ipc.remote.BinderProvider;

public class MiniAppBinderFactory implements BinderProvider {
    @Override
    public Binder getBinder(String ipcManual) {
        if (ipcManual == null) return null;
        switch (ipcManual) {
            case "@2:@manual:MiniAppPlayerManager":
                return new PlaybackStub();
            default:
                return null;
        }
    }
}
