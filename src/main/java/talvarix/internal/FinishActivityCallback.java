package talvarix.internal;

import android.app.Activity;

import sdk.SdkMark;

@SdkMark(code = 58)
final class FinishActivityCallback implements JsBridge2.Callback {
    final JsBridge2 bridge;
    final boolean finishSelf;
    final long delay;

    FinishActivityCallback(JsBridge2 bridge, boolean finishSelf, long delay) {
        this.bridge = bridge;
        this.finishSelf = finishSelf;
        this.delay = delay;
    }

    @Override
    public void onComplete() {
        try {
            if (this.finishSelf) {
                this.bridge.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bridge.context instanceof Activity) {
                                ((Activity) bridge.context).finish();
                            }
                        } catch (Throwable t) {
                        }
                    }
                }, this.delay);
            }
        } catch (Throwable t) {
        }
    }
}
