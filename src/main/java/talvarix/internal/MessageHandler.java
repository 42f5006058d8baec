package talvarix.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Abstract message handler for Handler thread communication
 */
@SdkMark(code = 58)
public abstract class MessageHandler extends Handler {
    private String name;

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Process messages on the handler thread
     */
    protected abstract void onMessage(Message message);

    /**
     * Dispatch messages to onMessage
     */
    @Override
    public void handleMessage(Message message) {
        // Runs on the looper's thread; subclasses implement onMessage instead.
        onMessage(message);
    }

    /**
     * Constructor
     *
     * @param looper Looper for this handler
     */
    public MessageHandler(Looper looper, String name) {
        // All messages are processed on this looper's thread.
        super(looper);
        this.name = name;
    }
}
