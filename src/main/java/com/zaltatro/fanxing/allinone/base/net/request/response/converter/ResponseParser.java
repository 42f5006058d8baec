package com.zaltatro.fanxing.allinone.base.net.request.response.converter;

import java.io.IOException;
import java.lang.reflect.Type;

/** Turns a response body into the type a request's callback asks for. */
public interface ResponseParser {

    <T> T fromBytes(byte[] data, Type type) throws IOException;
}
