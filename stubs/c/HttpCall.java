// Part of the Retrofit 2 stand-in (see c.t): one request of a service method, sent by the served OkHttp 3.
package c;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import okhttp3.Request;

final class HttpCall<T> implements b_2<T>, Call<T> {
    private final t retrofit;
    private final Method method;
    private final Object[] args;
    private final Type bodyType;
    private volatile okhttp3.Call current;
    private volatile boolean canceled;

    HttpCall(t retrofit, Method method, Object[] args, Type bodyType) {
        this.retrofit = retrofit;
        this.method = method;
        this.args = args;
        this.bodyType = bodyType;
    }

    @Override
    public okhttp3.Request e() {
        try {
            return retrofit.buildRequest(method, args, retrofit.urls[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Response<T> a() throws IOException {
        IOException last = null;
        for (String url : retrofit.urls) {
            if (canceled) {
                throw new IOException("Canceled");
            }
            Request request = retrofit.buildRequest(method, args, url);
            current = retrofit.client.newCall(request);
            okhttp3.Response raw;
            try {
                raw = current.execute();
            } catch (IOException e) {
                last = e;
                continue;
            }
            return parse(raw);
        }
        throw last != null ? last : new IOException("No url");
    }

    @SuppressWarnings("unchecked")
    private Response<T> parse(okhttp3.Response raw) throws IOException {
        ResponseBody body = raw.body();
        if (raw.code() < 200 || raw.code() >= 300) {
            try {
                ResponseBody error = body == null ? null : ResponseBody.create(null, body.string());
                return new Response<T>(raw, null, error);
            } finally {
                if (body != null) {
                    body.close();
                }
            }
        }
        if (raw.code() == 204 || raw.code() == 205 || body == null) {
            return new Response<T>(raw, null, null);
        }
        boolean keepOpen = t.rawType(bodyType).isAssignableFrom(ResponseBody.class) && bodyType != Object.class;
        if (!keepOpen && x.if__2().hasFixers()) {
            String text = body.string();
            body = ResponseBody.create(body.contentType() == null ? null : okhttp3.MediaType.parse(body.contentType().toString()),
                    x.if__2().fix(text, retrofit.name));
        }
        try {
            return new Response<T>(raw, (T) retrofit.convertBody(bodyType, method.getAnnotations(), body), null);
        } finally {
            if (!keepOpen) {
                body.close();
            }
        }
    }

    @Override
    public void a(final d_2<T> callback) {
        final HttpCall<T> self = this;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    response = self.a();
                } catch (Throwable e) {
                    callback.a(self, e);
                    return;
                }
                callback.a(self, response);
            }
        }, "http-" + retrofit.name);
        worker.start();
    }

    @Override
    public void b() {
        canceled = true;
        okhttp3.Call call = current;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean c() {
        return canceled;
    }

    @Override
    public Response<T> execute() throws IOException {
        return a();
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        a(new d_2<T>() {
            @Override
            public void a(b_2<T> call, s<T> response) {
                callback.onResponse(HttpCall.this, (Response<T>) response);
            }

            @Override
            public void a(b_2<T> call, Throwable t) {
                callback.onFailure(HttpCall.this, t);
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
