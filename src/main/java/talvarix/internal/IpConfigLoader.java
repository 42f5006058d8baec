package talvarix.internal;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import sdk.SdkMark;

/**
 * The channel's guid: the session id the server gives for this device's profile (command 1), kept
 * in the channel's store, and the profile sent again (command 2) when it has changed since.
 */
@SdkMark(code = 58)
public final class IpConfigLoader {

    /** Told the outcome of a guid fetch: the request's offset, the error code, and the guid. */
    @SdkMark(code = 58)
    public interface IpConfigCallback {
        void onResult(int code, int reason, String res);
    }

    public final SharkNetworkManager manager;
    final Context context;
    final int networkType;
    /** The guid the server gave, "" until then. */
    public volatile String configValue;
    private ProfileMessage lastReported;

    public IpConfigLoader(Context context, SharkNetworkManager manager, int networkType) {
        this.context = context;
        this.manager = manager;
        this.networkType = networkType;
        String guid = manager.device.getSessionId();
        this.configValue = guid == null ? "" : guid;
    }

    /** The device profile that the guid is asked for with. */
    public static ProfileMessage readConfig(ChannelState device) {
        return device == null ? null : device.buildProfile();
    }

    /** True when the two profiles encode differently. */
    public static boolean isConfigChanged(ProfileMessage current, ProfileMessage last) {
        if (current == null || last == null) {
            return current != last;
        }
        return !Arrays.equals(ByteCodec.encode(current), ByteCodec.encode(last));
    }

    public final String getGuid() {
        return configValue;
    }

    /** No guid yet: sending waits for one. */
    public final boolean isInvalid() {
        return TextUtils.isEmpty(configValue);
    }

    /** No guid to hand out at once: it must be fetched. */
    public final boolean isDisabled() {
        return TextUtils.isEmpty(configValue);
    }

    /**
     * Sends the profile again as command 2 when a guid is known and the profile changed since the
     * last report, or always when forced; the callback, if any, is told the outcome.
     */
    public final void reportIpConfig(boolean force, final IpConfigCallback callback) {
        if (isInvalid()) {
            return;
        }
        final ProfileMessage profile = readConfig(manager.device);
        if (profile == null || (!force && !isConfigChanged(profile, lastReported))) {
            return;
        }
        final EncryptedPacket packet = new EncryptedPacket();
        packet.sequence = 2;
        packet.offset = ConfigHolder.getConfigA().nextRequestId();
        packet.keyBytes = ByteCodec.encode(profile);
        if (packet.keyBytes == null) {
            if (callback != null) {
                callback.onResult(packet.offset, -20001500, null);
            }
            return;
        }
        ArrayList<EncryptedPacket> packets = new ArrayList<EncryptedPacket>();
        packets.add(packet);
        manager.sendRequest(false, 0, 0L, packets, new SharkNetworkManager.ResponseCallback() {
            @Override
            public void onResult(int errorCode, ArrayList<ChunkMessage> items) {
                if (errorCode == 0) {
                    lastReported = profile;
                }
                if (callback != null) {
                    callback.onResult(packet.offset, errorCode, configValue);
                }
            }
        });
    }

    /** The reply to a guid request: its first chunk carries the guid, which is kept. */
    @SdkMark(code = 58)
    public final class IpConfigFetchCallback implements SharkNetworkManager.ResponseCallback {
        private final IpConfigCallback callback;
        private final int requestId;
        private final ProfileMessage profile;

        public IpConfigFetchCallback(IpConfigCallback callback, int requestId, ProfileMessage profile) {
            this.callback = callback;
            this.requestId = requestId;
            this.profile = profile;
        }

        @Override
        public void onResult(int errorCode, ArrayList<ChunkMessage> items) {
            if (errorCode != 0) {
                callback.onResult(requestId, errorCode, null);
                return;
            }
            ChunkMessage chunk = items == null || items.isEmpty() ? null : items.get(0);
            if (chunk == null) {
                callback.onResult(requestId, -21002600, null);
                return;
            }
            if (chunk.flags != 0) {
                callback.onResult(requestId, chunk.flags, null);
                return;
            }
            if (chunk.payload == null) {
                callback.onResult(requestId, -21000005, null);
                return;
            }
            TextValue2 value = ByteCodec.decode(chunk.payload, new TextValue2(), false);
            if (value == null || TextUtils.isEmpty(value.text)) {
                callback.onResult(requestId, -21000700, null);
                return;
            }
            configValue = value.text;
            lastReported = profile;
            manager.device.saveSessionId(value.text);
            callback.onResult(requestId, 0, value.text);
        }
    }
}
