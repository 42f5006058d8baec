package talvarix.internal;

import sdk.SdkMark;

/**
 * Makes the thread provider and the cipher that the session and connection layers use.
 */
@SdkMark(code = 58)
public interface ComponentFactoryApi {
    SharkLink createExecutor();

    CipherProvider createCryptor();
}
