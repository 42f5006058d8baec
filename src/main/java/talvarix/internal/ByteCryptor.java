package talvarix.internal;

import sdk.SdkMark;

/**
 * A symmetric cipher with its own key: SharkManager.Builder.encryptor, CryptoHelper.cipher.
 */
@SdkMark(code = 58)
public interface ByteCryptor {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
