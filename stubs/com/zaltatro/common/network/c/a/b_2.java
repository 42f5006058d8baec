package com.zaltatro.common.network.c.a;

import com.google.gson.stream.JsonToken;

/** Stand-in for Gson's {@link JsonToken} under the obfuscated name the app's code calls it by: the same tokens. */
public enum b_2 {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT;

    static b_2 of(JsonToken token) {
        return valueOf(token.name());
    }
}
