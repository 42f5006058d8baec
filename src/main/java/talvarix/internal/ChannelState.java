package talvarix.internal;

import android.content.Context;
import android.text.TextUtils;

import sdk.SdkMark;

/**
 * The identity a shark channel carries: the server's data source (addresses, key, app id), the
 * device profile a subclass builds, and what the server hands back and the SDK keeps (the device
 * id "vid", the session id "guid", the user id and the token), in a store named after the SDK
 * package, with a second store (idStore) that keeps the first ids ever given.
 */
@SdkMark(code = 58)
public abstract class ChannelState {
    private static final String KEY_DEVICE_ID = "key_vid";
    private static final String KEY_SESSION_ID = "key_guid";
    private static final String KEY_UID = "key_uid";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_CONFIG = "key_v_i";

    /** Told when a new token is saved. */
    @SdkMark(code = 58)
    public interface Callback {
        void onResult(String newToken);
    }

    /** The store of the ids and the encrypted last request, with its cipher. */
    @SdkMark(code = 58)
    public static final class Session {
        /** The cipher of stored values; the engine sets its ByteCryptor here. */
        public final CryptoHelper sessionConfig = new CryptoHelper();
        /** The same cipher, under the name the token code uses. */
        public final CryptoHelper cryptor = sessionConfig;
        public final SharedPrefsStore store;

        Session(Context context, String name) {
            this.store = new SharedPrefsStore(context, name);
        }

        String read(String key) {
            return sessionConfig.decryptText(store.getString(key, null));
        }

        void write(String key, String value) {
            store.putString(key, sessionConfig.encryptText(value));
        }

        public String getToken() {
            return read(KEY_TOKEN);
        }
    }

    /** The ids first given to this device, kept apart from later changes. */
    @SdkMark(code = 58)
    public static final class IdStore {
        private final SharedPrefsStore store;

        IdStore(Context context, String name) {
            this.store = new SharedPrefsStore(context, name);
        }

        public String getCachedDeviceId() {
            return CryptoHelper.decode(store.getString(KEY_DEVICE_ID, null));
        }

        public String getCachedSessionId() {
            return CryptoHelper.decode(store.getString(KEY_SESSION_ID, null));
        }

        void put(String key, String value) {
            store.putString(key, CryptoHelper.encode(value));
        }
    }

    public final String sdkPackage;
    private final AbstractDataSource dataSource;
    public final Session session;
    public final IdStore idStore;
    public Callback listener;

    public ChannelState(String sdkPackage, AbstractDataSource dataSource) {
        this.sdkPackage = sdkPackage;
        this.dataSource = dataSource;
        Context context = SharkInstance.appContext;
        this.session = new Session(context, sdkPackage);
        this.idStore = new IdStore(context, sdkPackage + "_ids");
    }

    /** The device profile sent when the session is created. */
    public abstract ProfileMessage buildDeviceInfo();

    public abstract String getGuid();

    public final ProfileMessage buildProfile() {
        return buildDeviceInfo();
    }

    public final AbstractDataSource getDataSource() {
        return dataSource;
    }

    /** The device id the server gave, else the one first kept. */
    public final String getDeviceId() {
        String id = session.read(KEY_DEVICE_ID);
        return TextUtils.isEmpty(id) ? idStore.getCachedDeviceId() : id;
    }

    public final void saveDeviceId(String deviceId) {
        session.write(KEY_DEVICE_ID, deviceId);
        if (TextUtils.isEmpty(idStore.getCachedDeviceId())) {
            idStore.put(KEY_DEVICE_ID, deviceId);
        }
    }

    public final String getSessionId() {
        String id = session.read(KEY_SESSION_ID);
        return TextUtils.isEmpty(id) ? idStore.getCachedSessionId() : id;
    }

    public final void saveSessionId(String sessionId) {
        session.write(KEY_SESSION_ID, sessionId);
        if (TextUtils.isEmpty(idStore.getCachedSessionId())) {
            idStore.put(KEY_SESSION_ID, sessionId);
        }
    }

    public final String getUid() {
        return session.read(KEY_UID);
    }

    public final void saveUid(String uid) {
        session.write(KEY_UID, uid);
    }

    public final void saveToken(String token) {
        session.write(KEY_TOKEN, token);
        Callback callback = listener;
        if (callback != null) {
            callback.onResult(token);
        }
    }

    /** The token a session request carries: the session id the server gave. */
    public final String getSessionToken() {
        return getSessionId();
    }

    /** The last session request sent, as the token code stored it (encrypted, under "key_v_i"). */
    public final ConfigMessage getLastConfig() {
        byte[] bytes = session.cryptor.decryptBytes(session.store.getString(KEY_CONFIG, null));
        return bytes == null ? null : ByteCodec.decode(bytes, new ConfigMessage());
    }
}
