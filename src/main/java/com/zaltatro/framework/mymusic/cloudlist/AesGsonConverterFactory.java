/*
 * Builds converters that pair a Gson type adapter with an AES key and IV. For responses, the raw
 * body bytes go with the key and IV to AesCipher.decrypt, and the resulting text is parsed with
 * the adapter for the requested type. For requests, the value is written as UTF-8 JSON through the
 * adapter alone. The key and IV are fixed when the factory is made and copied into each response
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
 * An adapter class for {@link com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher}
 */
public class AesGsonConverterFactory extends c.f_2.a_2 {

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static AesGsonConverterFactory create(String aesKey, String aesIv) {
        return createWithGson(new Gson(), aesKey, aesIv);
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static AesGsonConverterFactory createWithGson(Gson gson, String aesKey, String aesIv) {
        // Rejects a null Gson up front, since both a() overloads dereference it.
        if (gson == null) throw new NullPointerException("gson == null");
        return new AesGsonConverterFactory(gson, aesKey, aesIv);
    }

    private final Gson gson;

    private String aesKey;
    private String aesIv;

    private AesGsonConverterFactory(Gson gson, String aesKey, String aesIv) {
        this.gson = gson;
        this.aesKey = aesKey;
        this.aesIv = aesIv;
    }

    @Override
    public c.f_2<ResponseBody, ?> a(Type type, Annotation[] annotations, c.t retrofit) {
        // The adapter lookup runs on each call, and the converter built here keeps that adapter
        // for every body it reads.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new EncryptedResponseBodyConverter<>(adapter, aesKey, aesIv);
    }

    @Override
    public c.f_2<?, okhttp3.RequestBody> a(
            Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, c.t retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Key and IV are not passed on this side, so request bodies carry the adapter's plain JSON
        // output.
        return new EncryptedRequestBodyConverter<>(gson, adapter);
    }

    private static class EncryptedRequestBodyConverter<T> implements c.f_2<T, okhttp3.RequestBody> {
        private static final okhttp3.MediaType mediaType = okhttp3.MediaType.get("application/json; charset=UTF-8");
        private static final Charset charset = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        EncryptedRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public okhttp3.RequestBody a(T value) throws IOException {
            okio.Buffer buffer = new okio.Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the OutputStreamWriter's buffered chars into the okio buffer.
            // Reading the ByteString before this could lose the tail of the JSON.
            jsonWriter.close();
            return okhttp3.RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    private static class EncryptedResponseBodyConverter<T> implements c.f_2<ResponseBody, T> {
        private final TypeAdapter<T> adapter;

        private String aesKey;
        private String aesIv;

        EncryptedResponseBodyConverter(TypeAdapter<T> adapter, String aesKey, String aesIv) {
            this.adapter = adapter;

            this.aesKey = aesKey;
            this.aesIv = aesIv;
        }

        @Override
        public T a(ResponseBody value) {
            T resultObj = null;

            try {
                // The whole body is read into memory first, then handed with the "utf-8" charset
                // name, key and IV to AesCipher.decrypt.
                String decodeStr = AesCipher.decrypt(value.bytes(),
                        "utf-8", aesKey, aesIv);
                if (DebugLog.isDebug) {
                    DebugLog.log("asmith", "aes gson converter decode str : " + decodeStr);
                }

                // Null or empty text skips parsing and leaves the result null. For example, a body
                // whose decrypted text is "" returns null rather than throwing, so callers must
                // allow a null result.
                if (!TextUtils.isEmpty(decodeStr)) {
                    resultObj = adapter.fromJson(decodeStr);
                }

            } catch (Exception ex) {
                if (DebugLog.isDebug) {
                    DebugLog.log("asmith", "convert response body by aes and gson fail with " + ex.toString());
                }
                // Any failure in reading, decrypting or parsing becomes an unchecked exception
                // that keeps the cause, since this method declares no checked exceptions.
                throw new RuntimeException("convert response body by aes and gson fail", ex);
            } finally {
                // Runs on success and failure alike, so the response body is released in both
                // cases.
                value.close();
            }

            return resultObj;
        }
    }
}
