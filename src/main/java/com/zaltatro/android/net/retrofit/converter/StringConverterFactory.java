package com.zaltatro.android.net.retrofit.converter;

import c.f_2;
import c.t;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/** Hands a response body on as plain text, for the requests whose callers parse it themselves. */
public class StringConverterFactory extends f_2.a_2 {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    @Override
    public f_2<ResponseBody, ?> a(Type type, Annotation[] annotations, t retrofit) {
        if (type != String.class) {
            return null;
        }
        return new f_2<ResponseBody, String>() {
            @Override
            public String a(ResponseBody value) throws IOException {
                return value.string();
            }
        };
    }
}
