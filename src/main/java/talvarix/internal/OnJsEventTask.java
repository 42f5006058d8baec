package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
final class OnJsEventTask implements Runnable {
    final JsBridge2 bridge;

    OnJsEventTask(JsBridge2 bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        if (bridge.actionIds == null) {
            bridge.actionIds = JsBridge2.createActionIdMap();
        }
        bridge.jsEventSeen = true;
    }
}
