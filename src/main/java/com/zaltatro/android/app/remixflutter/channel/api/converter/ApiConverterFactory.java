/*
 * Serves as a Converter.Factory that turns request objects into UTF-8 JSON bodies through a Gson
 * type adapter and parses every response body with org.json into a FlutterChannelResponse. The
 * factory keeps one Gson instance and passes it to each request converter it creates. The response
 * converter fills in status, error code, error message, data and, on success, total. A body that
 * cannot be read or parsed does not throw; it yields a response with status 0 and a fixed error
 * message.
 */
package com.zaltatro.android.app.remixflutter.channel.api.converter;

import c.Converter;
import c.Retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.android.app.remixflutter.channel.FlutterChannelResponse;
import com.zaltatro.android.app.remixflutter.bridge2.JsonConverter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON
     * will use UTF-8.
     */
    public static ApiConverterFactory create() {
        return createWithGson(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON
     * will use UTF-8.
     */
    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static ApiConverterFactory createWithGson(Gson gson) {
        // Rejects null here so the error appears when the factory is created, not at the first
        // conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        return new ApiConverterFactory(gson);
    }

    private final Gson gson;

    private ApiConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // The adapter is looked up for the declared type, but the converter always produces a
        // FlutterChannelResponse, whatever type is requested.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new FlutterResponseConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    /**
     * 请求参数转换
     */
    private static class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // The JSON text goes through an OutputStreamWriter into an in-memory okio Buffer, so
            // it is encoded as UTF-8 bytes to match the declared media type.
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter also closes and flushes the OutputStreamWriter. Without this
            // step, characters still held by the writer would be missing from the buffer read
            // next.
            jsonWriter.close();
            // readByteString drains the whole buffer, so the request body holds the
            // already-encoded bytes.
            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
        }
    }

    /**
     * 结果转换
     */
    private static class FlutterResponseConverter<T> implements Converter<ResponseBody, FlutterChannelResponse> {
        private final TypeAdapter<T> adapter;

        FlutterResponseConverter(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public FlutterChannelResponse convert(ResponseBody value) throws IOException {
            return parseResponse(value);
        }

        public FlutterChannelResponse parseResponse(ResponseBody body) {
            FlutterChannelResponse result = new FlutterChannelResponse();

            try {
                // The whole body is read at once; a read failure jumps to the catch block below.
                String bodyText = body.string();
                JSONObject bodyJson = new JSONObject(bodyText);

                // optInt returns 0 when status is missing or not numeric, so such a body gets
                // status 0.
                int status = bodyJson.optInt("status");
                int errcode = 0;
                String errmsg = null;
                result.setStatus(status);

                // error_code takes precedence over errcode when both exist. With neither key,
                // setErrcode is not called and the result keeps its own default.
                if (bodyJson.has("error_code")) {
                    errcode = bodyJson.optInt("error_code");
                    result.setErrcode(errcode);
                } else if (bodyJson.has("errcode")) {
                    errcode = bodyJson.optInt("errcode");
                    result.setErrcode(errcode);
                }

                // error_msg wins over error in the same way. With neither key, the message is
                // never set.
                if (bodyJson.has("error_msg")) {
                    errmsg = bodyJson.optString("error_msg");
                    result.setErrmsg(errmsg);
                } else if (bodyJson.has("error")) {
                    errmsg = bodyJson.optString("error");
                    result.setErrmsg(errmsg);
                }

                // 接口请求成功，填入返回数据
                if (result.isSuccess()) {
                    // Only a JSONArray or a JSONObject is converted; a string, a number, a boolean
                    // or JSONObject.NULL is dropped and data stays unset.
                    Object data = bodyJson.opt("data");

                    if (data != null) {
                        if (data instanceof JSONArray) {
                            Object object = JsonConverter.parseArray((JSONArray) data);

                            result.setData(object);
                        } else if (data instanceof JSONObject) {
                            Object object = JsonConverter.parseObject((JSONObject) data);
                            result.setData(object);
                        }
                    }

                    // total is copied only on the success path and only when the key exists; a
                    // total of 42 is stored as 42.
                    if (bodyJson.has("total")) {
                        int total = bodyJson.optInt("total");
                        result.setTotal(total);
                    }
                }
                // 接口请求失败，填入返回数据
                else {
                    // A failed response still carries its data payload, converted the same way as
                    // on success, but never a total.
                    Object data = bodyJson.opt("data");

                    if (data != null) {
                        if (data instanceof JSONArray) {
                            Object object = JsonConverter.parseArray((JSONArray) data);

                            result.setData(object);
                        } else if (data instanceof JSONObject) {
                            Object object = JsonConverter.parseObject((JSONObject) data);
                            result.setData(object);
                        }
                    }
                }
            } catch (JSONException | IOException e) {
                // 接口返回数据解析错误
                int errcode = 0;
                // Malformed JSON or an unreadable body maps to errcode 0, status 0 and this fixed
                // message. Callers receive a result object instead of an exception.
                String errmsg = "接口数据解析错误";
                result.setErrcode(errcode);
                result.setStatus(0);
                result.setErrmsg(errmsg);
                e.printStackTrace();
            }

            return result;
        }
    }

}
