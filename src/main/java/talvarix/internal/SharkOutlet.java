/*
 * Adapts ConnectionHandler calls onto an outer IOuterSharkInterface, turning typed ProtoMessage
 * requests and replies into byte arrays with ProtoCodec. start and stop are no-ops here. Typed
 * requests are encoded before sending, and replies are decoded against the caller's response
 * template. Request handlers become a byte push on command 10010, decoded before the responder
 * runs and re-encoded afterward. Encoding failures are caught and logged through Logger.logError
 * instead of being thrown, so in those cases the caller's callback never runs.
 */
package talvarix.internal;

import dualsim.common.IOuterSharkInterface;
import dualsim.common.Triple;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Adapts an {@link IOuterSharkInterface} to the {@link ConnectionHandler}.
 */
@SdkMark(code = 58)
public final class SharkOutlet implements ConnectionHandler {

    /** Underlying outer interface. */
    private IOuterSharkInterface sharkInterface;

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates an outlet around the provided interface.
     *
     * @param sharkInterface outer interface instance
     */
    public SharkOutlet(IOuterSharkInterface sharkInterface) {
        this.sharkInterface = sharkInterface;
    }

    @Override
    public final void start() {
    }

    @Override
    public final void unregisterPush(int commandId) {
        sharkInterface.unregisterSharkPush(commandId);
    }

    @Override
    public final void registerPush(int commandId, final int unsupported, final TripleSource provider) {
        // Wraps the provider so that a null provider or a null result yields null. Otherwise a new
        // Triple is returned.
        sharkInterface.registerSharkPush(commandId, unsupported, new IOuterSharkInterface.ISharkPushListenerPro() {
            @Override
            public final Triple<Long, Integer, byte[]> onRecvPush(int command, long requestId, int code, byte[] payload) {
                if (provider == null) {
                    return null;
                }
                Triple<Long, Integer, byte[]> pair = provider.provide(command, requestId, code, payload);
                if (pair == null) {
                    return null;
                }
                return new Triple<Long, Integer, byte[]>(pair.first, pair.second, pair.third);
            }
        });
    }

    @Override
    public final void sendPushResult(int requestId, long commandId, int code, byte[] payload) {
        sharkInterface.sendSharkPushResult(requestId, commandId, code, payload);
    }

    @Override
    public final void sendRequestWithRetry(int commandId, ProtoMessage request, final ProtoMessage response, int resultCode, final IntCallback callback) {
        try {
            // The caller's resultCode travels as the third sendShark argument. The first callback
            // argument is discarded, and the remaining three are forwarded in order.
            sendRawRequest(commandId, ProtoCodec.encode(request), resultCode, new ByteCallback() {
                @Override
                public final void onResult(int commandId, int commandId2, int channelId, int status, byte[] payload) {

                    if (callback == null) {
                        return;
                    }

                    ProtoMessage message = null;
                    // The decoded message stays null when the payload or template is null or
                    // decoding fails. The callback still runs, so the caller always sees the
                    // status.
                    if (payload != null && response != null) {
                        try {
                            message = ProtoCodec.decode(payload, response);
                        } catch (Throwable ignored) {
                            Logger.logError();
                        }
                    }
                    callback.onResult(commandId2, channelId, status, message);
                }
            });
        } catch (Throwable ignored) {
            Logger.logError();
        }
    }

    @Override
    public final void sendRequest(int commandId, ProtoMessage request, final ProtoMessage response, final IntCallback callback) {
        try {
            byte[] bytes = ProtoCodec.encode(request);
            final ByteCallback byteCallback = new ByteCallback() {
                @Override
                public final void onResult(int fallbackId, int commandId2, int channelId, int status, byte[] payload) {
                    if (callback == null) {
                        return;
                    }
                    ProtoMessage message = null;
                    if (payload != null && response != null) {
                        try {
                            message = ProtoCodec.decode(payload, response);
                        } catch (Throwable ignored) {
                            Logger.logError();
                        }
                    }
                    callback.onResult(commandId2, channelId, status, message);
                }
            };
            // Sent with flag 0 and a 10000 ms timeout, matching SharkFacade.sendRequest.
            sharkInterface.sendShark(commandId, bytes, 0, new IOuterSharkInterface.ISharkCallBackPro() {
                @Override
                public final void onFinish(int fallbackId, int commandId2, int channelId, int status, byte[] payload) {
                    if (byteCallback == null) {
                        return;
                    }
                    byteCallback.onResult(fallbackId, commandId2, channelId, status, payload);
                }
            }, 10000L);
        } catch (Throwable ignored) {
            Logger.logError();
        }
    }

    @Override
    public final void sendRawRequest(int commandId, byte[] payload, int resultCode, final ByteCallback callback) {
        // The raw payload is sent unchanged, and no timeout argument is passed.
        sharkInterface.sendShark(commandId, payload, resultCode, new IOuterSharkInterface.ISharkCallBackPro() {

            @Override
            public final void onFinish(int fallbackId, int commandId2, int channelId, int status, byte[] payload) {
                if (callback == null) {
                    return;
                }
                callback.onResult(fallbackId, commandId2, channelId, status, payload);
            }
        });
    }

    @Override
    public final void registerRequestHandler(final ProtoMessage request, final TripleFetcher responder) {
        try {
            // Every typed request handler shares push command 10010 with the fixed second argument
            // 2.
            registerPush(10010, 2, new TripleSource() {
                @Override
                public final Triple<Long, Integer, byte[]> provide(int fallbackId, long requestId, int channelId, byte[] payload) {
                    if (responder == null) {
                        return null;
                    }

                    ProtoMessage msg = null;
                    if (payload != null && request != null) {
                        try {
                            // A failed decode hands the responder a null request rather than
                            // skipping it.
                            msg = ProtoCodec.decode(payload, request);
                        } catch (Throwable ignored) {
                            Logger.logError();
                        }
                    }
                    Triple<Long, Integer, ProtoMessage> result = responder.fetch(requestId, channelId, msg);
                    if (result == null) {
                        return null;
                    }
                    // The responder's message is re-encoded to bytes for the outer interface.
                    return new Triple<Long, Integer, byte[]>(result.first, result.second, ProtoCodec.encode(result.third));
                }
            });
        } catch (Throwable ignored) {
            Logger.logError();
        }
    }

    @Override
    public final void registerGuidListener(StringCallback callback) {
        // Invoked once, immediately and synchronously, with the current guid. Later guid changes
        // are not delivered.
        callback.onString(sharkInterface.getGuid());
    }

    @Override
    public final void stop() {
    }

    @Override
    public final String getGuid() {
        // Read from the outer interface on every call, with no caching.
        return sharkInterface.getGuid();
    }
}
