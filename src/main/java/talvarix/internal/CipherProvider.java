package talvarix.internal;

import sdk.SdkMark;

/**
 * The session cipher: symmetric encryption with a given key, and encryption with a public key.
 */
@SdkMark(code = 58)
public interface CipherProvider {
    byte[] encrypt(byte[] data, byte[] key);

    byte[] encryptAsymmetric(byte[] data, byte[] key);

    byte[] decrypt(byte[] data, byte[] key);
}
