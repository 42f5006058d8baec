/*
 * Sends a String body encoded as bytes in the charset named by getCharset.
 */
package com.zaltatro.fanxing.allinone.base.net.request;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class StringRequest extends Request2<String> {

    public StringRequest() {
        super();
    }

    public StringRequest(String data) {
        super(data);
    }

    /**
     * Returns null when the body is null, as after the no-argument constructor, or when the
     * charset name is unsupported; subclasses can override getCharset.
     */
    @Override
    public ByteBuffer encode() {
        String data = getBody();
        if (data != null) {
            try {
                return ByteBuffer.wrap(data.getBytes(getCharset()));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return null;
    }

    public String getCharset() {
        return "UTF-8";
    }
}
