/*
 * Keeps the device's uid and token and re-registers them with the server. Construction loads
 * stored values, follows token changes from the device, and registers one handler for pushed
 * commands 15020 and 15021. A pushed count of 0 forces a refresh, and a count of 1 refreshes only
 * if the configuration changed. refresh builds a ConfigMessage through configOf and hands it to
 * sendRequest, which sends command 5010 through startRegister or sendSimple depending on
 * isEnabled. Every outcome ends in Callback.finish, which classifies the code, calls onResult and
 * broadcasts the result.
 */
package talvarix.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class TokenManager {
    
    /**
     * Written only by refreshTime. As with uid and token, volatile makes each write visible to
     * other threads without locking.
     */
    private volatile long lastCheckTime;
    public SharkNetworkManager host;
    public volatile String uid;
    
    /**
     * getIdentity prefers this over uid while it is non-empty.
     */
    volatile String token;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public TokenManager(SharkNetworkManager host) {
        this.token = "";
        this.uid = "";
        this.lastCheckTime = 0;
        this.host = host;
        // loadState runs before the listener is installed, so stored values are in place before
        // any change notification replaces token.
        loadState();
        // Keeps token in step with later token changes from device.
        this.host.device.listener = new ChannelState.Callback() {
            
            @Override
            public final void onResult(String newToken) {
                TokenManager.this.token = newToken;
            }
        };
        RequestHandlerAdapter handler = new RequestHandlerAdapter() {
            
            @Override
            public final Triple2<Long, Integer, ProtoMessage> handleRequest(long seq, int cmd, ProtoMessage result) {
                Triple2<Long, Integer, ProtoMessage> reply = null;
                TokenManager manager = null;
                if(result == null) {
                    return reply;
                }

                switch(cmd) {
                    case 15020: {
                        manager = TokenManager.this;
                        if(((CountValue)result).count == 0) {
                            manager.refresh(true, 1);
                            break;
                        }
                        else if(((CountValue)result).count == 1) {
                            manager.refresh(false, 1);
                            break;
                        }
                        break;
                    }
                    case 15021: {
                        manager = TokenManager.this;
                        if(((CountValue)result).count == 0) {
                            manager.refresh(true, 1);
                            break;
                        }
                        else if(((CountValue)result).count == 1) {
                            manager.refresh(false, 1);
                            break;
                        }
                        break;
                    }
                }

                return reply;
            }

        };
        this.host.config.registerCallback(15021, new CountValue(), handler);
        this.host.config.registerCallback(15020, new CountValue(), handler);
    }
    
    public static void sendTokenBroadcast(Context ctx, String app_key, int error_code, String uid) {
        try {
            // The broadcast is limited to this package and to holders of
            // SharkInstance.getPermission(). Failures are swallowed, so reporting a token result
            // never throws.
            String action = String.format("action.tk.got:%s", ctx.getPackageName());
            Intent intent = new Intent(action);
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("k.s.p", app_key);
            intent.putExtra("k.rc", error_code);
            intent.putExtra("k.tk", uid);
            ctx.sendBroadcast(intent, SharkInstance.getPermission());
        }
        catch(Throwable e) {
        }
    }
    
    private boolean checkTimeout() {
        // Only records the check time; configOf does not read the true result.
        this.refreshTime();
        return true;
    }
    
    private ConfigMessage configOf(boolean force, int error_code) {
        // Without a uid there is nothing to refresh yet, so no request is built.
        if(TextUtils.isEmpty(this.uid)) {
            return null;
        }

        this.checkTimeout();
        ProfileMessage pm = IpConfigLoader.readConfig(host.device);
        if(pm == null) {
            return null;
        }

        boolean config_changed = true;
        // A forced refresh always sends. Otherwise a request goes out when there is no previous
        // config or profile, when IpConfigLoader sees a change, or when the stored token and uid
        // are both set but differ. For example, an unchanged profile with stored token "a" and uid
        // "b" is still sent, while an empty stored token leaves it unsent.
        if(!force) {
            ConfigMessage last_config = host.device.getLastConfig();
            ProfileMessage last_profile = null;
            if(last_config != null) {
                last_profile = last_config.config;
            }

            if(last_profile != null) {
                config_changed = IpConfigLoader.isConfigChanged(pm, last_profile);
                if(!config_changed) {
                    String storedToken = host.device.session.getToken();
                    String currentUid = this.uid;
                    if(!TextUtils.isEmpty(storedToken) && !TextUtils.isEmpty(currentUid) && !storedToken.equals(currentUid)) {
                        config_changed = true;
                    }
                }
            }
            else {
                config_changed = true;
            }
        }
        if(!config_changed) {
            return null;
        }

        return this.createSession(pm, error_code);
    }
    
    /**
     * error_code travels in the port field, uid in path, the session token in host, and
     * getSessionToken() in token.
     */
    public final ConfigMessage createSession(ProfileMessage profile, int error_code) {
        ConfigMessage message = new ConfigMessage();
        message.config = profile;
        message.path = this.uid;
        message.host = host.device.session.getToken();
        message.token = host.device.getSessionToken();
        message.port = error_code;
        return message;
    }
    
    public final void refresh(boolean force, int error_code) {
        ConfigMessage request = this.configOf(force, error_code);
        if(request == null) {
            return;
        }

        // This callback ignores its result, but finish still classifies the code and broadcasts
        // it.
        this.sendRequest(request, new Callback() {
            
            @Override
            public final void onResult(int code, String result) {
            }
        });
    }
    
    private void refreshTime() {
        this.lastCheckTime = System.currentTimeMillis();
    }
    
    public final void sendRequest(ConfigMessage creq, final Callback callback) {
        ByteBlobPair req_blob = new ByteBlobPair();
        // The ConfigMessage is encoded before a path is chosen. isEnabled then decides between the
        // packet sent through startRegister and sendSimple.
        req_blob.kind = 1;
        req_blob.data = ByteCodec.encode(creq);
        if(this.isEnabled()) {
            // offset pairs the heartbeat event begun below with the one recorded and finished in
            // the response callback.
            int offset = ConfigHolder.getConfigA().getOffset();
            if(req_blob.data == null) {
                callback.finish(-20001500, null);
                return;
            }

            byte[] encoded = ByteCodec.encode(req_blob);
            if(encoded == null) {
                callback.finish(-20001500, null);
                return;
            }

            EncryptedPacket packet = new EncryptedPacket();
            packet.sequence = 5010;
            packet.offset = offset;
            packet.keyBytes = encoded;

            ArrayList<EncryptedPacket> packets = new ArrayList<EncryptedPacket>();
            packets.add(packet);

            host.config.heartbeat.beginEventSimple(packet.offset, 5010, -1L, null);
            host.startRegister(packets, new SharkNetworkManager.ResponseCallback() {
                @Override
                public final void onResult(int error_code, ArrayList<ChunkMessage> chunks) {
                    // The heartbeat event is closed before any result check, so every response
                    // finishes it, failed or not.
                    host.config.heartbeat.recordErrorValue(5010, offset, error_code);
                    host.config.heartbeat.finishEvent(offset, true);
                    if (error_code != 0) {
                        callback.finish(error_code, null);
                        return;
                    }

                    // Checks run in a fixed order, each with its own code: no chunks gives
                    // -21002600, non-zero version -21300000, missing payload -21000005, and an
                    // undecodable blob or text -21000700. Only the first chunk is read.
                    if (chunks == null) {
                        callback.finish(-21002600, null);
                        return;
                    }
                    if (chunks.size() <= 0) {
                        callback.finish(-21002600, null);
                        return;
                    }

                    ChunkMessage chunk = chunks.get(0);
                    if (chunk == null) {
                        callback.finish(-21002600, null);
                        return;
                    }
                    // error_code is 0 at this point, so a flagged chunk finishes with its flag
                    // value as the code and a null uid.
                    if (chunk.flags != 0) {
                        callback.finish(chunk.flags, null);
                        return;
                    }
                    if (chunk.version != 0) {
                        callback.finish(-21300000, null);
                        return;
                    }

                    byte[] bytes = chunk.payload;
                    if(bytes == null) {
                        callback.finish(-21000005, null);
                        return;
                    }

                    BlobEntry be = ByteCodec.decode(bytes, new BlobEntry(), false);
                    if(be == null) {
                        callback.finish(-21000700, null);
                        return;
                    }

                    if(be.data == null) {
                        callback.finish(-21000700, null);
                        return;
                    }

                    TextValue2 tv = ByteCodec.decode(be.data, new TextValue2(), false);
                    if(tv != null && !TextUtils.isEmpty(tv.text)) {
                        String uid = tv.text;
                        if(!TextUtils.isEmpty(uid)) {
                            // uid is updated before persisting. The request is then re-encoded and
                            // encrypted with the session cryptor, and stored under key_v_i only
                            // when encryption returns text. The same uid is saved as both uid and
                            // token.
                            TokenManager.this.uid = uid;
                            // 加密保存本次请求的配置
                            if (creq != null) {
                                byte[] configBytes = ByteCodec.encode(creq);
                                if (configBytes != null) {
                                    String encrypted = host.device.session.cryptor.encryptBytes(configBytes);
                                    if (encrypted != null) {
                                        host.device.session.store.putString("key_v_i", encrypted);
                                    }
                                }
                            }
                            host.device.saveUid(uid);
                            host.device.saveToken(uid);
                        }
                        callback.finish(0, uid);
                    } else {
                        callback.finish(-21000700, null);
                    }
                }
            });
            return;
        }

        host.config.sendSimple(5010, req_blob, new BlobEntry(), 0, new ResponseCallback() {
            @Override
            public final void onResult(int rp_seq, int rp_rc, int biz_rc, ProtoMessage payload) {
                if(rp_rc != 0 || biz_rc != 0 || payload == null) {
                    // A transport error takes precedence over the business code: rp_rc -3 gives
                    // -3, while rp_rc 0 with biz_rc 5 gives 5.
                    callback.finish(rp_rc == 0? biz_rc: rp_rc, null);
                    return;
                }

                BlobEntry rsp_blob = (BlobEntry)payload;
                if(rsp_blob.data == null) {
                    callback.finish(-21000700, null);
                    return;
                }

                // Same decoding and persistence as the packet path, except that the reply blob
                // arrives already decoded as a BlobEntry.
                TextValue2 tv = ByteCodec.decode(rsp_blob.data, new TextValue2(), false);
                if(tv != null && !TextUtils.isEmpty(tv.text)) {
                    String uid = tv.text;
                    if(!TextUtils.isEmpty(uid)) {
                        TokenManager.this.uid = uid;
                        // 加密保存本次请求的配置
                        if (creq != null) {
                            byte[] configBytes = ByteCodec.encode(creq);
                            if (configBytes != null) {
                                String encrypted = host.device.session.cryptor.encryptBytes(configBytes);
                                if (encrypted != null) {
                                    host.device.session.store.putString("key_v_i", encrypted);
                                }
                            }
                        }
                        host.device.saveUid(uid);
                        host.device.saveToken(uid);
                    }
                    callback.finish(0, uid);
                } else {
                    callback.finish(-21000700, null);
                }
            }

        });
    }
    
    public final boolean isEnabled() {
        // Chooses the path in sendRequest: true sends through startRegister, false through
        // sendSimple.
        return this.host.config.config.enabled;
    }
    
    public final NamedValue2 getIdentity() {
        NamedValue2 identity = new NamedValue2();
        identity.code = 1;
        // code is fixed at 1. The message is token when it is non-empty, otherwise uid, which may
        // itself be empty.
        identity.message = !TextUtils.isEmpty(this.token) ? this.token : this.uid;
        return identity;
    }
    
    public final void loadState() {
        this.uid = host.device.getUid();
        this.token = host.device.session.getToken();
    }
    
    @SdkMark(code = 58)
    public abstract class Callback {
        public Callback() {
            super();
        }
    
        public abstract void onResult(int code, String result);
    
        public final void finish(int error_code, String uid) {
            // The raw code is classified once, and that same value goes to both onResult and the
            // broadcast, so listeners and broadcast receivers see one code.
            int rc = ErrorClassifier.classify(error_code);
            this.onResult(rc, uid);
            TokenManager.sendTokenBroadcast(SharkInstance.appContext, host.config.config.sharkPkg, rc, uid);
        }
    }
    
}
