package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Aggregates component providers required by the session and connection layers.
 */
@SdkMark(code = 58)
public final class ComponentFactory implements ComponentFactoryApi {

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates a component factory instance.
     */
    public ComponentFactory() {
    }

    @Override
    public final SharkLink createExecutor() {
        // Each call creates a new executor with its own five-thread pool.
        return new ThreadExecutor();
    }

    @Override
    public final CipherProvider createCryptor() {
        // Each call returns a new cryptor; it holds no state of its own.
        return new RsaCryptor();
    }
}
