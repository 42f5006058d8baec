package cn.com.mma.mobile.tracking.api;

/**
 * Stand-in for the third-party ad monitoring SDK's entry point (cn.com.mma.mobile.tracking), which
 * can't be had: it queues ad exposure and click monitoring messages and sends them to the ad
 * monitoring servers. Nothing is queued here, so sending the normal and the failed queues has
 * nothing to send.
 */
public class Countly {
    private static final Countly instance = new Countly();

    public static Countly sharedInstance() {
        return instance;
    }

    /** Sends the queued monitoring messages. */
    public void sendNormalMessage() {
    }

    /** Sends again the monitoring messages whose sending failed. */
    public void sendFailedMessage() {
    }
}
