package com.zaltatro.fanxing.allinone.base.http.client.handler.encoder;

/** Turns the body object a request was given into the text the request sends. */
public interface BodyEncoder {

    String encode(Object body);
}
