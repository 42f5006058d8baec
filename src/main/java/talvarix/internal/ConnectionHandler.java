package talvarix.internal;

import sdk.SdkMark;

/**
 * The SDK's connection to its server ("shark"): requests and their answers, pushed commands and
 * the connection's GUID. SharkFacade (its own connection) and SharkOutlet (one the host lends)
 * implement the named methods; send, request, addGuidListener and refresh hand on to them.
 */
@SdkMark(code = 58)
public interface ConnectionHandler {
    void start();

    void stop();

    void unregisterPush(int commandId);

    void registerPush(int commandId, int flag, TripleSource provider);

    void sendPushResult(int requestId, long commandId, int code, byte[] payload);

    void sendRequestWithRetry(int commandId, ProtoMessage request, ProtoMessage response, int flags, IntCallback callback);

    void sendRequest(int commandId, ProtoMessage request, ProtoMessage response, IntCallback callback);

    void sendRawRequest(int commandId, byte[] payload, int flags, ByteCallback callback);

    void registerRequestHandler(ProtoMessage request, TripleFetcher responder);

    void registerGuidListener(StringCallback callback);

    String getGuid();

    default void send(int commandId, ProtoMessage request, ProtoMessage response, IntCallback callback) {
        sendRequest(commandId, request, response, callback);
    }

    default void send(int commandId, ProtoMessage request, ProtoMessage response, int flags, IntCallback callback) {
        sendRequestWithRetry(commandId, request, response, flags, callback);
    }

    default void sendRequest(int commandId, ProtoMessage request, ProtoMessage response, int flags, IntCallback callback) {
        sendRequestWithRetry(commandId, request, response, flags, callback);
    }

    default void request(int commandId, ProtoMessage request, ProtoMessage response, IntCallback callback) {
        sendRequest(commandId, request, response, callback);
    }

    default void addGuidListener(StringCallback callback) {
        registerGuidListener(callback);
    }

    /** Connects again, e.g. after the permission changed. */
    default void refresh() {
        stop();
        start();
    }
}
