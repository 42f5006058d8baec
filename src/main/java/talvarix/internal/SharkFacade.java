/*
 * Implements ConnectionHandler by forwarding each call to SessionManager.getActiveSession, which
 * prefers the main slot over the proxy slot. start must run first: with both slots empty the
 * active session is null. Caller callbacks are wrapped in adapters that silently drop results when
 * the caller passed null, and that copy dualsim Triple values into Triple2.
 */
package talvarix.internal;

import dualsim.common.Triple;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * A facade that delegates connection operations to the active session.
 */
@SdkMark(code = 58)
public final class SharkFacade implements ConnectionHandler {

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates a facade instance.
     */
    public SharkFacade() {
    }

    @Override
    public final void start() {
        SharkInstance.initContext(SdkEnv.getAppContext());
        // A ready environment uses the main slot, with auto start and retry. Otherwise the proxy
        // slot is used with forced HTTP. A slot that is already started makes this a no-op.
        SessionManager.startSession(MainSharkDispatcher.getInstance(), SdkEnv.isReady());
        ServiceRegistry.get(StatReporter.class);
    }

    @Override
    public final void unregisterPush(int commandId) {
        SessionManager.getActiveSession().getTaskInfo(commandId);
    }

    @Override
    public final void registerPush(int commandId, final int unsupported, final TripleSource provider) {
        Session session = SessionManager.getActiveSession();
        // The adapter returns null when the provider is null or yields null. Otherwise it copies
        // the three values into a Triple2.
        session.requestTask(commandId, unsupported, new PushHandler() {
            @Override
            public final Triple2<Long, Integer, byte[]> handlePush(int command, long requestId, int code, byte[] payload) {
                if (provider == null) {
                    return null;
                }
                Triple<Long, Integer, byte[]> result = provider.provide(command, requestId, code, payload);
                if (result == null) {
                    return null;
                }
                return new Triple2<>(result.first, result.second, result.third);
            }
        });
    }

    @Override
    public final void sendPushResult(int requestId, long commandId, int code, byte[] payload) {
        SessionManager.getActiveSession().reportEvent(requestId, commandId, code, payload);
    }

    @Override
    public final void sendRequestWithRetry(int commandId, ProtoMessage request, final ProtoMessage response, int resultCode, final IntCallback callback) {
        Session session = SessionManager.getActiveSession();
        // Passes the caller's resultCode through, with no explicit timeout, unlike sendRequest.
        session.submitTask(commandId, request, response, resultCode, new ResponseCallback() {
            @Override
            public final void onResult(int commandId, int status, int flags, ProtoMessage result) {
                if (callback == null) {
                    return;
                }
                callback.onResult(commandId, status, flags, result);
            }
        });
    }

    @Override
    public final void sendRequest(int commandId, ProtoMessage request, final ProtoMessage response, final IntCallback callback) {
        Session session = SessionManager.getActiveSession();
        // Fixed resultCode 0 and a 10000 ms timeout.
        session.submitTimed(commandId, request, response, 0, new ResponseCallback() {
            @Override
            public final void onResult(int commandId, int status, int flags, ProtoMessage result) {
                if (callback == null) {
                    return;
                }
                callback.onResult(commandId, status, flags, result);
            }
        }, 10000L);
    }

    @Override
    public final void sendRawRequest(int resultCode, byte[] payload, int flags, final ByteCallback callback) {
        Session session = SessionManager.getActiveSession();
        session.sendBytes(resultCode, payload, flags, new BinaryCallback() {
            // Only binary completions reach the caller. Typed results arriving here are ignored.
            @Override
            public final void onResult(int arg0, int arg1, int arg2, ProtoMessage result) {
            }

            @Override
            public final void onBinary(int commandId, int status, int flags, int payloadSize, byte[] payload) {
                if (callback == null) {
                    return;
                }
                callback.onResult(commandId, status, flags, payloadSize, payload);
            }
        });
    }

    @Override
    public final void registerRequestHandler(ProtoMessage requestTemplate, final TripleFetcher responder) {
        Session session = SessionManager.getActiveSession();
        session.registerPushCallback(requestTemplate, new RequestHandlerAdapter() {
            @Override
            public final Triple2<Long, Integer, ProtoMessage> handleRequest(long requestId, int commandId, ProtoMessage request) {
                if (responder == null) {
                    return null;
                }
                Triple<Long, Integer, ProtoMessage> result = responder.fetch(requestId, commandId, request);
                if (result == null) {
                    return null;
                }
                return new Triple2<>(result.first, result.second, result.third);
            }
        });
    }

    @Override
    public final void registerGuidListener(final StringCallback callback) {
        Session session = SessionManager.getActiveSession();
        // The reason argument is dropped, and only the guid string reaches the caller.
        session.dispatchResult(new GuidListener() {
            @Override
            public final void onGuid(int reason, String guid) {
                if (callback == null) {
                    return;
                }
                callback.onString(guid);
            }
        });
    }

    @Override
    public final void stop() {
        SessionManager.getActiveSession().stop();
    }

    @Override
    public final String getGuid() {
        // Reads from whichever session is active at the time of the call, so the result can change
        // once the main slot starts.
        return SessionManager.getActiveSession().getGuid();
    }
}
