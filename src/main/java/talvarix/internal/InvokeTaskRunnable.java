package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
final class InvokeTaskRunnable implements Runnable {
    final InvokeTask owner;
    final String phone;

    InvokeTaskRunnable(InvokeTask invokeTask, String phone) {
        this.owner = invokeTask;
        this.phone = phone;
    }

    @Override
    public final void run() {
        UcPrefs ucPrefs = UcPrefs.SingletonHolder.instance;
        String phoneKey = KeyUtil.keyOf(this.phone);
        String cachedValue = UcPrefs.getStore().getString(ConfigKeys.Keys.valueKeyPrefix + phoneKey, null);
        this.owner.bridge.sendResult(this.owner.sessionId, this.owner.callbackId, cachedValue);
    }
}
