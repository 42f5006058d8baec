/*
 * Supplies Gson-based converters: responses are decoded with the TypeAdapter Gson gives for the
 * declared type, and outgoing values become JSON request bodies. Instances come only from the
 * static factories, which reject a null Gson.
 */
package com.zaltatro.android.common.dynamicentry;

import c.f_2;
import c.t;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class GsonConverterFactory extends f_2.a_2 {
    private final Gson gson;

    public static GsonConverterFactory createDefault() {
        return create(new Gson());
    }

    /**
     * Throws NullPointerException at once for a null gson instead of failing later during
     * conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        } else {
            return new GsonConverterFactory(gson);
        }
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Looks the adapter up on each call and hands it, with the Gson, to GsonResponseBodyConverter,
     * which does the reading.
     */
    @Override
    public f_2<ResponseBody, ?> a(Type type, Annotation[] annotations, t retrofit) {
        TypeAdapter<?> adapter = this.gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter(this.gson, adapter);
    }

    /**
     * Strings are sent unchanged and other values go through gson.toJson, both as
     * "application/json;charset=utf-8" bodies; a String holding {"a":1} is sent as-is, not quoted.
     */
    @Override
    public f_2<String, RequestBody> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, t retrofit) {
        return new f_2() {
            @Override
            public Object a(Object value) throws IOException {
                return requestBody(value instanceof String ? (String) value : gson.toJson(value));
            }

            public RequestBody requestBody(String value) throws IOException {
                return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), value);
            }
        };
    }
}
