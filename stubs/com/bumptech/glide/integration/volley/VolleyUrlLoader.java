package com.bumptech.glide.integration.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for Glide 3's volley integration (its url loader), which no registry serves for Glide 3: Glide's urls are
 * fetched through the served Volley's request queue. {@link Factory} is its factory.
 */
public class VolleyUrlLoader implements StreamModelLoader<GlideUrl> {
    private final RequestQueue queue;

    public VolleyUrlLoader(RequestQueue queue) {
        this.queue = queue;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
        return new Fetcher(queue, url);
    }

    /** The factory that a Glide module registers: one request queue for the app. */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static RequestQueue shared;
        private final RequestQueue queue;

        public Factory(Context context) {
            synchronized (Factory.class) {
                if (shared == null) {
                    shared = Volley.newRequestQueue(context.getApplicationContext());
                }
                queue = shared;
            }
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new VolleyUrlLoader(queue);
        }

        @Override
        public void teardown() {
        }
    }

    private static final class Fetcher implements DataFetcher<InputStream> {
        private final RequestQueue queue;
        private final GlideUrl url;
        private volatile Request<byte[]> request;

        Fetcher(RequestQueue queue, GlideUrl url) {
            this.queue = queue;
            this.url = url;
        }

        @Override
        public InputStream loadData(final Priority priority) throws Exception {
            RequestFuture<byte[]> future = RequestFuture.newFuture();
            request = new BytesRequest(url, priority, future);
            future.setRequest(queue.add(request));
            return new ByteArrayInputStream(future.get());
        }

        @Override
        public void cleanup() {
        }

        @Override
        public String getId() {
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            Request<byte[]> current = request;
            if (current != null) {
                current.cancel();
            }
        }
    }

    private static final class BytesRequest extends Request<byte[]> {
        private final GlideUrl url;
        private final com.bumptech.glide.Priority priority;
        private final RequestFuture<byte[]> future;

        BytesRequest(GlideUrl url, com.bumptech.glide.Priority priority, RequestFuture<byte[]> future) {
            super(Method.GET, url.toStringUrl(), future);
            this.url = url;
            this.priority = priority;
            this.future = future;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return url.getHeaders();
        }

        @Override
        public Request.Priority getPriority() {
            switch (priority) {
                case IMMEDIATE:
                    return Request.Priority.IMMEDIATE;
                case HIGH:
                    return Request.Priority.HIGH;
                case LOW:
                    return Request.Priority.LOW;
                default:
                    return Request.Priority.NORMAL;
            }
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            future.onResponse(response);
        }
    }
}
