package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Simple XXTEA-only implementation of {@link ByteCryptor} without asymmetric operations.
 */
@SdkMark(code = 58)
public final class XxteaCryptor implements ByteCryptor {

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates a symmetric-only XXTEA cryptor.
     */
    public XxteaCryptor() {
    }

    @Override
    public final byte[] encrypt(byte[] data) {
        // Both directions pass the same null key, so data encrypted here decrypts with this
        // class's decrypt.
        return XxteaUtils.encrypt(data, null);
    }

    @Override
    public final byte[] decrypt(byte[] data) {
        return XxteaUtils.decrypt(data, null);
    }
}
