/*
 * Symmetric calls pass straight to XxteaUtils with the caller's key. The asymmetric call parses
 * the key bytes as an X.509-encoded RSA public key and encrypts in one RSA/PKCS#1 v1.5 operation.
 */
package talvarix.internal;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Cipher provider implementation that uses XXTEA for symmetric encryption and RSA for asymmetric encryption.
 */
@SdkMark(code = 58)
public final class RsaCryptor implements CipherProvider {

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates an RSA/XXTEA cryptor instance.
     */
    public RsaCryptor() {
    }

    @Override
    public final byte[] encrypt(byte[] data, byte[] key) {
        return XxteaUtils.encrypt(data, key);
    }

    @Override
    public final byte[] encryptAsymmetric(byte[] data, byte[] key) {
        byte[] result = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // A single doFinal handles only one block, so data may be at most the modulus size
            // minus 11 bytes, for example 245 bytes with a 2048-bit key. Longer input throws.
            result = cipher.doFinal(data);
        } catch (Exception e) {
            Log.i("XXteaRSACryptor", "[shark_e]asymmetricEncrypt fail", e);
        }
        return result;
    }

    @Override
    public final byte[] decrypt(byte[] data, byte[] key) {
        return XxteaUtils.decrypt(data, key);
    }

}
