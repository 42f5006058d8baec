package pelmelix.common.lib;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * The SDK's cipher, carried out by its native library (libTalvarix), whose functions
 * JniLicenceHelper.registerNatives binds to this class. Without that library the calls throw
 * UnsatisfiedLinkError.
 */
@SdkMark(code = 58)
public class TccCryptor {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static native byte[] encrypt(byte[] data, byte[] key);

    public static native byte[] decrypt(byte[] data, byte[] key);
}
