package com.zaltatro.common.network.protocol;

/** A handler that takes an answer's raw bytes (setContext) and reads them itself when asked for the result. */
public abstract class ByteResponseHandler implements ResponseHandler<Object> {
}
