package com.zaltatro.framework.service.ipc.core.module;

import com.zaltatro.common.push.MessagePusher;
import com.zaltatro.common.push.PushChannel;
import com.zaltatro.common.push.PushListener;

/**
 * The modules' side of the pulled push messages in the process that pulls them: a module's
 * listener for a channel is handed to MessagePusher, which tells it after each pull.
 */
public final class IpcModuleManager {

    private IpcModuleManager() {
    }

    public static void addListener(PushChannel channel, PushListener listener) {
        MessagePusher.getInstance().registerHandler(channel, listener);
    }

    public static void removeListener(PushChannel channel) {
        MessagePusher.getInstance().unregisterHandler(channel);
    }
}
