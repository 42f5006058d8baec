/*
 * Negotiates the session secret. getSecretPair2 makes a random 16-character key, encrypts it with
 * the data source's public key, packs it into a Payload and caches the result so later requests
 * reuse it. applySecretReply takes a decoded reply and pairs its key with the random key of the
 * matching request, or with the cached one. It then stores them in the shared SecretState and
 * broadcasts them within the package. Reads and writes of secret and cachedSecret happen under
 * lock, and copySecret hands out snapshots so no caller sees a half-updated state.
 */
package talvarix.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SecretManager {
    private SharkNetworkManager host;
    public SecretState secret;
    public final Object lock = new Object();
    /**
     * Random key plus encoded Payload bytes from the first negotiation. While this is set,
     * getSecretPair2 returns it instead of generating a new key.
     */
    public Pair<String, byte[]> cachedSecret;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public SecretManager(SharkNetworkManager host) {
        this.host = host;
        this.secret = new SecretState();
    }

    /**
     * 生成16位随机字符串
     */
    private static String randomString() {
        StringBuffer sb = new StringBuffer();
        SecureRandom rand = new SecureRandom();
        // The bound 62 matches the alphabet length, so each of the 16 characters is one of a-z,
        // A-Z or 0-9. Changing the alphabet means changing the bound with it.
        for (int i = 0; i < 16; i++) {
            int r = rand.nextInt(62);
            final String base64Chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            char c2 = base64Chars.charAt(r);
            sb.append(c2);
        }
        return sb.toString();
    }

    public final Pair<String, byte[]> getSecretPair2(SharkNetworkManager.PendingRequest sharkSend) throws ParseException2 {
        synchronized (lock) {
            // 先取缓存值的值使用
            if (cachedSecret != null) {
                if (sharkSend.credential != null) {
                    if (sharkSend.credential.randomKey == null) {
                        LogUtil.info("KeyManager", "[shark_debug]getSecretPair(), sharkSend.secretKey.randomKey == null! sharkSeq: " + sharkSend.requestId);
                    }
                    sharkSend.credential.randomKey = cachedSecret.first;
                }
                return cachedSecret;
            }
            // 若cachedSecret为空则获取公钥，并用公钥对随机数加密生成cachedSecret
            AbstractDataSource dataSource = this.host.config.config.logger.getDataSource();
            int keyVer = dataSource.getVersion();
            String pubkey = dataSource.getDescription();
            String tag = dataSource.getTag();

            String random = randomString();
            Payload payload = new Payload();
            payload.flag = 1;
            payload.extra = keyVer;
            payload.tag = tag;

            byte[] data;
            // 对随机数加密
            try {
                byte[] dataToEnc = Encoder.toBytes(random);
                byte[] pubkeyBytes;
                // keyVer decides how the public key text becomes bytes: 0 parses a formatted key,
                // 1 requires exactly 128 characters before conversion, and any other value
                // converts the text directly.
                if (keyVer == 0) {
                    pubkeyBytes = PublicKeyParser.parse(CryptoUtils.formatPublicKey(pubkey));
                } else if (keyVer == 1) {
                    if (pubkey.length() != 128) {
                        throw new ParseException2("SM2 public key must be 128 chars! actually: " + pubkey);
                    }
                    pubkeyBytes = Encoder.toKeyBytes(pubkey);
                } else {
                    // unspecified key version, try just byte[]
                    pubkeyBytes = Encoder.toKeyBytes(pubkey);
                }
                data = CryptoUtils.encryptSafe(dataToEnc, pubkeyBytes, this.host.config.router);
                payload.data = data;
            } catch (UnsupportedEncodingException e) {
            }
            // If conversion failed inside the try, payload.data is still null, and this check
            // throws ParseException2 instead.
            if (payload.data == null || payload.data.length == 0) {
                throw new ParseException2("asymmetricEncrypt(), encrypted result is empty: " + payload.data);
            }
            byte[] jceBytes = ByteCodec.encode(payload);
            if (jceBytes == null || jceBytes.length == 0) {
                throw new ParseException2("getSecret(), jce bytes of CSSecret is empty: " + jceBytes);
            }
            // 更新密钥协商的状态
            synchronized (lock) {
                // The pending state records the current status id and the new random key, and
                // clears key until a reply supplies it.
                this.secret.id = this.host.config.getStatus();
                this.secret.randomKey = random;
                this.secret.key = null;
            }
            // 初始化sharkSend.credential
            sharkSend.credential = copySecret();
            cachedSecret = new Pair<>(random, jceBytes);
            return cachedSecret;
        }
    }

    public final SecretState copySecret() {
        synchronized (lock) {
            SecretState s = this.secret;
            SecretState copy = new SecretState();
            copy.id = s.id;
            copy.randomKey = s.randomKey;
            copy.key = s.key;
            return copy;
        }
    }

    /**
     * 接收密钥协商回复
     *
     * @param decryptedBytes 解密应答包得到的明文数据
     * @param field          应答对应的请求包的密钥信息
     * @return SecretState表示解析decryptedBytes成功；null表示解析失败;
     */
    public final SecretState applySecretReply(byte[] decryptedBytes, SecretState field) {
        // Returns null without touching state when the reply does not decode or carries an empty
        // key.
        CountedKey countedKey = ByteCodec.decode(decryptedBytes, new CountedKey(), false);
        if (countedKey == null) {
            return null;
        }
        String key = countedKey.key;
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String rk = null;
        // A request credential that has a random key wins. Otherwise the cached key is used, and
        // if neither exists there is nothing to pair the reply with.
        if (field != null && field.randomKey != null) {
            rk = field.randomKey;
        } else {
            synchronized (lock) {
                if (cachedSecret != null && cachedSecret.first != null) {
                    rk = cachedSecret.first;
                }
            }
            if (rk == null) {
                return null;
            }
        }

        SecretState s = new SecretState();
        s.id = this.host.config.getStatus();
        s.randomKey = rk;
        s.key = key;

        synchronized (lock) {
            this.secret.id = s.id;
            this.secret.randomKey = s.randomKey;
            this.secret.key = s.key;
        }
        Context ctx = SharkInstance.appContext;
        String appkey = this.host.config.config.sharkPkg;
        try {
            String act = String.format("action.sk.got:%s", ctx.getPackageName());
            Intent intent = new Intent(act);
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("k.s.p", appkey);
            intent.putExtra("k.rc", 0);
            intent.putExtra("k.sc.a", s.id);
            intent.putExtra("k.sc.k", s.randomKey);
            intent.putExtra("k.sc.s", s.key);
            // The broadcast is limited to this package and to holders of
            // SharkInstance.getPermission(). Any failure is ignored, and s is still returned.
            ctx.sendBroadcast(intent, SharkInstance.getPermission());
        } catch (Throwable e) {
        }
        return s;
    }
}
