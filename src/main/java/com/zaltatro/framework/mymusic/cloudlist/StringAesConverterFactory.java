/*
 * Builds converters that return a response body as the text from AesCipher.decrypt rather than as
 * a parsed object. The response converter passes the raw bytes, key and IV to that call and
 * returns the string as is, with no Gson parsing. The request converter writes the value through a
 * Gson adapter as UTF-8 JSON. Key and IV are set once at creation and copied into each response
 * converter.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * An utf string body converter.
 */
public class StringAesConverterFactory extends c.f_2.a_2 {

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static StringAesConverterFactory create(String aesKey, String aesIv) {
        return createWithGson(new Gson(), aesKey, aesIv);
    }

    /** Create an instance using {@code gson} for conversion. */
    public static StringAesConverterFactory createWithGson(Gson gson, String aesKey, String aesIv) {
        // Rejects a null Gson up front, since both a() overloads use it.
        if (gson == null) throw new NullPointerException("gson == null");
        return new StringAesConverterFactory(gson, aesKey, aesIv);
    }

    private final Gson gson;

    private String aesKey;
    private String aesIv;

    private StringAesConverterFactory(Gson gson, String aesKey, String aesIv) {
        this.gson = gson;
        this.aesKey = aesKey;
        this.aesIv = aesIv;
    }

    @Override
    public c.f_2<ResponseBody, ?> a(Type type, Annotation[] annotations, c.t retrofit) {
        TypeAdapter<String> adapter = (TypeAdapter<String>) gson.getAdapter(TypeToken.get(type));
        return new StringResponseBodyConverter<String>(adapter, aesKey, aesIv);
    }

    @Override
    public c.f_2<?, okhttp3.RequestBody> a(
            Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, c.t retrofit) {
        // The cast is unchecked and erased at runtime, so the adapter still writes whatever type
        // was declared, not only strings.
        TypeAdapter<String> adapter = (TypeAdapter<String>) gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<String>(gson, adapter);
    }

    private static class GsonRequestBodyConverter<T> implements c.f_2<T, okhttp3.RequestBody> {
        private static final okhttp3.MediaType mediaType = okhttp3.MediaType.get("application/json; charset=UTF-8");
        private static final Charset charset = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public okhttp3.RequestBody a(T value) throws IOException {
            okio.Buffer buffer = new okio.Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the OutputStreamWriter into the okio buffer before the bytes are
            // read out. Without it, the body may be cut short.
            jsonWriter.close();
            return okhttp3.RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    private static class StringResponseBodyConverter<T> implements c.f_2<ResponseBody, String> {
        private final TypeAdapter<String> adapter;

        private String aesKey;
        private String aesIv;

        StringResponseBodyConverter(TypeAdapter<String> adapter, String aesKey, String aesIv) {
            this.adapter = adapter;

            this.aesKey = aesKey;
            this.aesIv = aesIv;
        }


        @Override
        public String a(ResponseBody value) {
            String resultStr = null;

            try {
                // The full body is loaded into memory and passed with "utf-8", key and IV to
                // AesCipher.decrypt.
                String decodeStr = AesCipher.decrypt(value.bytes(),
                        "utf-8", aesKey, aesIv);
                if (DebugLog.isDebug) {
                    DebugLog.log("jdoe_aes", "aes gson converter decode str : " + decodeStr);
                }

                // Null or empty text leaves the result null. For example, a body that decrypts to
                // "" yields null, not an empty string.
                if (!TextUtils.isEmpty(decodeStr)) {
                    resultStr = decodeStr;
                }
            } catch (Exception ex) {
                if (DebugLog.isDebug) {
                    DebugLog.log("asmith", "convert response body by aes and gson fail with " + ex.toString());
                }
                // Wraps any read or decrypt failure in an unchecked exception that keeps the
                // cause; unlike the Gson variant, it adds no message.
                throw new RuntimeException(ex);
            } finally {
                // Runs on success and failure alike, so the response body is released either way.
                value.close();
            }

            return resultStr;
        }
    }
}
