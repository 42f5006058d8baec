// Stand-in for the app's build of Retrofit 2 under its obfuscated name. Its builder (a client name, several
// urls tried in turn, the answer fixers of c.x) is not the served retrofit2's, so this class reads the service
// interfaces' Retrofit 2 annotations (retrofit2.http) itself and sends the requests through the served OkHttp 3
// client. A builder takes one or more full urls: the request goes
// to the first and, on an I/O failure, on to the next; with none (no server configured) a call fails with an
// I/O error. The setting "remix.http.base" (a system property,
// e.g. http://127.0.0.1:8080) sends every request to that scheme, host and port instead, keeping the path.
package c;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class t {
    /** The setting that points every request at another server, e.g. one on this machine. */
    public static final String BASE_SETTING = "remix.http.base";

    private static OkHttpClient defaultClient;

    final String name;
    final String[] urls;
    final OkHttpClient client;
    final List<Object> converterFactories;
    final List<CallAdapter.Factory> adapterFactories;

    t(a_2 builder) {
        this.name = builder.name;
        this.urls = builder.urls.toArray(new String[0]);
        this.client = builder.client != null ? builder.client : defaultClient();
        this.converterFactories = new ArrayList<Object>(builder.converterFactories);
        this.adapterFactories = new ArrayList<CallAdapter.Factory>(builder.adapterFactories);
    }

    static synchronized OkHttpClient defaultClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).build();
        }
        return defaultClient;
    }

    /** The builder's name for this client (used in logs). */
    public String name() {
        return name;
    }

    /** this client (the short name that callers chain before create) */
    public t b() {
        return this;
    }

    /** create: an implementation of the service interface */
    public <T> T a(Class<T> service) {
        return create(service);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return invokeService(method, args == null ? new Object[0] : args);
            }
        });
    }

    Object invokeService(Method method, Object[] args) {
        Type returnType = method.getGenericReturnType();
        Type bodyType = firstTypeArgument(returnType);
        boolean wantsResponse = false;
        if (bodyType instanceof ParameterizedType && s.class.isAssignableFrom(rawType(bodyType))) {
            wantsResponse = true;
            bodyType = firstTypeArgument(bodyType);
        }
        HttpCall<Object> call = new HttpCall<Object>(this, method, args, bodyType);
        Class<?> raw = rawType(returnType);
        if (raw == b_2.class || raw == Call.class) {
            return call;
        }
        for (CallAdapter.Factory factory : adapterFactories) {
            Object adapted = factory.adapt(returnType, wantsResponse ? new ResponseCall(call) : call);
            if (adapted != null) {
                return adapted;
            }
        }
        throw new IllegalArgumentException("No call adapter for " + returnType + " of " + method);
    }

    static Type firstTypeArgument(Type type) {
        if (!(type instanceof ParameterizedType)) {
            return Object.class;
        }
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (arg instanceof WildcardType) {
            arg = ((WildcardType) arg).getUpperBounds()[0];
        }
        return arg;
    }

    static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    /** The url after the setting that points requests at another server. */
    static HttpUrl applyBaseSetting(HttpUrl url) {
        String base = System.getProperty(BASE_SETTING);
        HttpUrl override = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
        if (override == null) {
            return url;
        }
        return url.newBuilder().scheme(override.scheme()).host(override.host()).port(override.port()).build();
    }

    Request buildRequest(Method method, Object[] args, String baseUrl) throws IOException {
        String httpMethod = "GET";
        String path = "";
        boolean form = false;
        boolean multipart = false;
        Request.Builder request = new Request.Builder();
        for (Annotation annotation : method.getAnnotations()) {
            if (annotation instanceof retrofit2.http.POST) {
                httpMethod = "POST";
                path = ((retrofit2.http.POST) annotation).value();
            } else if (annotation instanceof retrofit2.http.GET) {
                path = ((retrofit2.http.GET) annotation).value();
            } else if (annotation instanceof retrofit2.http.Headers) {
                String[] lines = ((retrofit2.http.Headers) annotation).value();
                for (String line : lines) {
                    int colon = line.indexOf(':');
                    request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            } else if (annotation instanceof retrofit2.http.FormUrlEncoded) {
                form = true;
            } else if (annotation instanceof retrofit2.http.Multipart) {
                multipart = true;
            }
        }
        String target = baseUrl;
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int p = 0; p < args.length; p++) {
            for (Annotation annotation : parameterAnnotations[p]) {
                if (annotation instanceof retrofit2.http.Url && args[p] != null) {
                    target = String.valueOf(args[p]);
                }
            }
        }
        HttpUrl base = HttpUrl.parse(target);
        if (base == null) {
            throw new IOException("Bad url: " + target);
        }
        HttpUrl resolved = path.isEmpty() ? base : base.resolve(path);
        if (resolved == null) {
            throw new IOException("Bad path: " + path);
        }
        HttpUrl.Builder url = resolved.newBuilder();
        FormBody.Builder formBody = new FormBody.Builder();
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        okhttp3.RequestBody body = null;
        for (int p = 0; p < args.length; p++) {
            Object arg = args[p];
            for (Annotation annotation : parameterAnnotations[p]) {
                if (annotation instanceof retrofit2.http.QueryMap) {
                    for (Map.Entry<?, ?> entry : entries(arg)) {
                        url.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                } else if (annotation instanceof retrofit2.http.Query) {
                    if (arg != null) {
                        url.addQueryParameter(((retrofit2.http.Query) annotation).value(), String.valueOf(arg));
                    }
                } else if (annotation instanceof retrofit2.http.HeaderMap) {
                    for (Map.Entry<?, ?> entry : entries(arg)) {
                        request.header(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                } else if (annotation instanceof retrofit2.http.FieldMap) {
                    for (Map.Entry<?, ?> entry : entries(arg)) {
                        formBody.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                } else if (annotation instanceof retrofit2.http.Part) {
                    if (arg instanceof Iterable) {
                        for (Object part : (Iterable<?>) arg) {
                            parts.addPart((MultipartBody.Part) part);
                        }
                    }
                } else if (annotation instanceof retrofit2.http.Body) {
                    body = toRequestBody(method.getGenericParameterTypes()[p], parameterAnnotations[p],
                            method.getAnnotations(), arg);
                }
            }
        }
        if (form) {
            body = formBody.build();
        } else if (multipart) {
            body = parts.build();
        }
        if (body == null && "POST".equals(httpMethod)) {
            body = okhttp3.RequestBody.create(null, new byte[0]);
        }
        return request.url(applyBaseSetting(url.build())).method(httpMethod, body).build();
    }

    private static List<Map.Entry<?, ?>> entries(Object map) {
        List<Map.Entry<?, ?>> list = new ArrayList<Map.Entry<?, ?>>();
        if (map instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    okhttp3.RequestBody toRequestBody(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
            Object value) throws IOException {
        if (value instanceof okhttp3.RequestBody) {
            return (okhttp3.RequestBody) value;
        }
        for (Object factory : converterFactories) {
            if (factory instanceof retrofit2.Converter.Factory) {
                retrofit2.Converter<?, okhttp3.RequestBody> served = ((retrofit2.Converter.Factory) factory)
                        .requestBodyConverter(type, parameterAnnotations, methodAnnotations, null);
                if (served != null) {
                    return ((retrofit2.Converter<Object, okhttp3.RequestBody>) served).convert(value);
                }
                continue;
            }
            Object converter = factory instanceof f_2.a_2
                    ? ((f_2.a_2) factory).a(type, parameterAnnotations, methodAnnotations, this)
                    : ((Converter.Factory) factory).requestBodyConverter(type, parameterAnnotations, methodAnnotations,
                    this instanceof Retrofit ? (Retrofit) this : null);
            if (converter instanceof f_2) {
                return (okhttp3.RequestBody) ((f_2) converter).a(value);
            }
            if (converter instanceof Converter) {
                return (okhttp3.RequestBody) ((Converter) converter).convert(value);
            }
        }
        if (value instanceof String) {
            return okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain; charset=UTF-8"), (String) value);
        }
        throw new IllegalArgumentException("No request body converter for " + type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Object convertBody(Type type, Annotation[] annotations, ResponseBody body) throws IOException {
        Class<?> raw = rawType(type);
        if (raw.isAssignableFrom(ResponseBody.class) && raw != Object.class) {
            return body;
        }
        if (raw == Void.class) {
            body.close();
            return null;
        }
        for (Object factory : converterFactories) {
            if (factory instanceof retrofit2.Converter.Factory) {
                retrofit2.Converter<okhttp3.ResponseBody, ?> served = ((retrofit2.Converter.Factory) factory)
                        .responseBodyConverter(type, annotations, null);
                if (served != null) {
                    return served.convert(body);
                }
                continue;
            }
            Object converter = factory instanceof f_2.a_2
                    ? ((f_2.a_2) factory).a(type, annotations, this)
                    : ((Converter.Factory) factory).responseBodyConverter(type, annotations,
                    this instanceof Retrofit ? (Retrofit) this : null);
            if (converter instanceof f_2) {
                return ((f_2) converter).a(body);
            }
            if (converter instanceof Converter) {
                return ((Converter) converter).convert(body);
            }
        }
        if (raw == String.class) {
            return body.string();
        }
        throw new IllegalArgumentException("No response body converter for " + type);
    }

    /** A call that answers the whole response as its body, for service methods returning e_2<s<X>>. */
    static final class ResponseCall implements b_2<Object> {
        private final HttpCall<Object> call;

        ResponseCall(HttpCall<Object> call) {
            this.call = call;
        }

        @Override
        public Response<Object> a() throws IOException {
            return Response.success((Object) call.a());
        }

        @Override
        public void a(final d_2<Object> callback) {
            final b_2<Object> self = this;
            call.a(new d_2<Object>() {
                @Override
                public void a(b_2<Object> c, s<Object> response) {
                    callback.a(self, Response.success((Object) response));
                }

                @Override
                public void a(b_2<Object> c, Throwable t) {
                    callback.a(self, t);
                }
            });
        }

        @Override
        public void b() {
            call.b();
        }

        @Override
        public okhttp3.Request e() {
            return call.e();
        }

        @Override
        public boolean c() {
            return call.c();
        }

        @Override
        public Response<Object> execute() throws IOException {
            return Response.success((Object) call.a());
        }

        @Override
        public void enqueue(final Callback<Object> callback) {
            final ResponseCall self = this;
            a(new d_2<Object>() {
                @Override
                public void a(b_2<Object> c, s<Object> response) {
                    callback.onResponse(self, (Response<Object>) response);
                }

                @Override
                public void a(b_2<Object> c, Throwable t) {
                    callback.onFailure(self, t);
                }
            });
        }

        @Override
        public void cancel() {
            b();
        }

        @Override
        public boolean isCanceled() {
            return c();
        }
    }

    /** The builder: b(name), converter and call adapter factories, the url(s), the client; b() builds. */
    public static class a_2 {
        String name;
        final List<String> urls = new ArrayList<String>();
        OkHttpClient client;
        boolean cacheable;
        final List<Object> converterFactories = new ArrayList<Object>();
        final List<CallAdapter.Factory> adapterFactories = new ArrayList<CallAdapter.Factory>();

        /** the name of this client */
        public a_2 b(String name) {
            this.name = name;
            return this;
        }

        /** the url: a full address or a base for the methods' paths */
        public a_2 a(String url) {
            if (url != null) {
                urls.add(url);
            }
            return this;
        }

        /** urls tried in turn while one fails */
        public a_2 a(String[] urls) {
            if (urls != null) {
                for (String url : urls) {
                    a(url);
                }
            }
            return this;
        }

        public a_2 a(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public a_2 a(f_2.a_2 factory) {
            converterFactories.add(factory);
            return this;
        }

        public a_2 a(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        /** a served Retrofit 2 converter factory */
        public a_2 a(retrofit2.Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public a_2 a(CallAdapter.Factory factory) {
            adapterFactories.add(factory);
            return this;
        }

        /** whether answers may be cached; the shared client keeps no cache, so only a client given here can */
        public a_2 a(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        /** keeps the defaults (the shared client) */
        public a_2 a() {
            return this;
        }

        /** build */
        public t b() {
            // with no url (none configured) each call fails with an IOException, as with no server
            return new t(this);
        }
    }
}
