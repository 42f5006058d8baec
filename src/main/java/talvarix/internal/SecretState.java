package talvarix.internal;

import android.text.TextUtils;

import sdk.SdkMark;

/**
 * The key the SDK shares with its server: the random key this side made and sent encrypted with
 * the server's public key (randomKey), the key id the server answered with (key), and the data
 * source status it was made under (id). A request carries a copy of it to encrypt its body.
 */
@SdkMark(code = 58)
public final class SecretState {
    public int id;
    public String randomKey;
    public String key;

    /** True once the server has answered: both the random key and the server's key id are set. */
    public static boolean isValid(SecretState state) {
        return state != null && !TextUtils.isEmpty(state.randomKey) && !TextUtils.isEmpty(state.key);
    }
}
