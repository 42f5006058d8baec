package com.zaltatro.framework.service;

import android.content.ComponentName;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.ipc.peripheral.connect.SupportService;

/**
 * Where the widgets and the playback notification send their command intents (togglepause,
 * next, previous, ...): the support process's SupportService, which runs the playback service
 * ("@2:@manual:PlaybackManager") and hands each started intent to its dispatchCommand.
 */
public class CommandIntentAcceptor {

    private CommandIntentAcceptor() {
    }

    /** The component to set on a command intent before starting it as a service. */
    public static ComponentName getComponentName() {
        return new ComponentName(KGCommonApplication.getContext(), SupportService.class);
    }
}
