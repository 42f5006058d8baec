/*
 * Decodes a ResponseBody into a T with one Gson TypeAdapter, reading through the Gson instance's
 * own JsonReader settings.
 */
package com.zaltatro.android.common.dynamicentry;

import c.f_2;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;

import java.io.IOException;

final class GsonResponseBodyConverter<T> implements f_2 {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * The cast makes any value that is not a ResponseBody fail with ClassCastException.
     */
    @Override
    public Object a(Object value) throws IOException {
        return convert((ResponseBody) value);
    }

    /**
     * For {"a":1}{"b":2}, peek() sees BEGIN_OBJECT after the first value and JsonIOException is
     * thrown; the finally block closes the body on success and on any exception.
     */
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = this.gson.newJsonReader(value.charStream());

        Object result;
        try {
            result = this.adapter.read(jsonReader);
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
        } finally {
            value.close();
        }

        return (T) result;
    }
}
