/*
 * Decodes response bytes as UTF-8 and parses that JSON into the requested type through JsonUtils.
 */
package com.zaltatro.fanxing.allinone.base.request.converter;

import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.allinone.base.net.request.response.converter.ResponseParser;

import java.io.IOException;
import java.lang.reflect.Type;

public class JsonResponseConverter implements ResponseParser {
    @Override
    public <T> T fromBytes(byte[] data, Type clazz) throws IOException {
        if (data == null) {
            return null;
        }
        // String(byte[], String) declares UnsupportedEncodingException, an IOException, hence the
        // throws clause.
        return JsonUtils.fromJsonSafe(new String(data, "UTF-8"), clazz);
    }
}
