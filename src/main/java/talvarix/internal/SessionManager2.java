package talvarix.internal;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

import sdk.SdkMark;

/**
 * The TCP session: the key config the server sent (kept encrypted under "key_s_c" in the
 * channel's store, read back on start), the count of users holding the connection open, and the
 * idle close: once a session's time runs out with no new request, the connection is asked to
 * close.
 */
@SdkMark(code = 58)
public final class SessionManager2 {
    private static final String KEY_CONFIG = "key_s_c";

    /** The connection the session drives. */
    @SdkMark(code = 58)
    public interface SessionListener {
        void closeConnection();

        void ensureConnected();

        SharkEngine getSettings();
    }

    public final ChannelState config;
    public ExtendedConfig keyConfig;
    public final AtomicInteger connectedCount = new AtomicInteger(0);
    public final Handler handler;
    final SessionListener listener;
    private final ExtendedConfig defaults = new ExtendedConfig();

    private final Runnable idleClose = new Runnable() {
        @Override
        public void run() {
            listener.closeConnection();
        }
    };

    public SessionManager2(ChannelState config, SessionListener listener) {
        this.config = config;
        this.listener = listener;
        this.handler = new Handler(listener.getSettings().getLooper());
        byte[] stored = config.session.cryptor.decryptBytes(config.session.store.getString(KEY_CONFIG, null));
        if (stored != null) {
            this.keyConfig = ByteCodec.decode(stored, new ExtendedConfig(), false);
        }
    }

    /** The server's key config, else the defaults (120 s timeout, 10 s between retries). */
    public final synchronized ExtendedConfig getConfig() {
        return keyConfig != null ? keyConfig : defaults;
    }

    /** Takes a new key config: the idle time of a session that is open is counted anew with it. */
    public final synchronized void applyKeyConfig(ExtendedConfig keyConfig) {
        this.keyConfig = keyConfig;
        if (handler.hasCallbacks(idleClose)) {
            extend(0);
        }
    }

    /**
     * Keeps the connection open for timeoutMs from now (the config's timeout in seconds when 0 or
     * less), replacing any earlier idle close.
     */
    final void extend(long timeoutMs) {
        long delay = timeoutMs > 0 ? timeoutMs : getConfig().timeout * 1000L;
        handler.removeCallbacks(idleClose);
        handler.postDelayed(idleClose, delay);
    }
}
