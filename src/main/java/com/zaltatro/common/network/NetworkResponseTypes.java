package com.zaltatro.common.network;

/**
 * How a response handler wants its answer read. NetworkManager hands every answer over as bytes
 * (ResponseHandler.setContext); the type tells the handler's own parsing what those bytes hold.
 */
public class NetworkResponseTypes {
    public enum ResponseType {
        DEFAULT, TEXT, STRING, PLAIN, JSON, CONTENT, RAW, BYTES, BYTE_ARRAY
    }

    public enum Type {
        BYTES, BYTE_ARRAY
    }
}
