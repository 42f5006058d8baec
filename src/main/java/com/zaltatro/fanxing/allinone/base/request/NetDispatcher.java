/*
 * Runs a NetRequest through a pipeline built fresh for each call: a RequestProcessor fetches bytes
 * from the response cache or the network, converts them to the callback's generic type, and hands
 * the request to an InterceptorChain whose end is ResponseDelivery, which invokes the callback.
 * The NetRequest is the state all stages share: its integer state, where 4 means closed and makes
 * process and both delivery paths stop early, and its response, which processing sets before the
 * chain passes it on. Failures are mostly stored as an error response and sent down the same chain
 * instead of being thrown. Callbacks run on the main thread or inline, depending on the request's
 * flag.
 */
package com.zaltatro.fanxing.allinone.base.request;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.net.request.cache.CacheMissException;
import com.zaltatro.fanxing.allinone.base.net.request.cache.ResponseCache;
import com.zaltatro.fanxing.allinone.base.net.request.util.CallbackUtils;
import com.zaltatro.fanxing.allinone.base.http.FanxingHttpClient;
import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;
import com.zaltatro.fanxing.allinone.base.http.RequestParams;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.ChainListener;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.ErrorHandler;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.InterceptorChain;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.InterceptorChainApi;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;

public class NetDispatcher {

    /**
     * The holder class is initialized only on the first getInstance call, so the singleton is
     * created once and lazily, with JVM class initialization doing the synchronization.
     */
    private static class InstanceHolder {
        private static final NetDispatcher instance = new NetDispatcher();
    }

    public static NetDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private NetDispatcher() {

    }

    /**
     * Processor and chain reference each other: the chain is built with the processor, then the
     * processor gets the chain as its next step. That link must exist before processRequest, or
     * process would hit a null next. Interceptors are registered in the order the request lists
     * them, and a null or empty list leaves only the processor and delivery.
     */
    public <T> void execute(final NetRequest<T> request) {
        final RequestProcessor requestProcessor = new RequestProcessor();
        InterceptorChain interceptorChain = new InterceptorChain(requestProcessor, new ResponseDelivery());
        requestProcessor.setNextProcessor(interceptorChain);
        List<InterceptorChainApi.InterceptorNode> interceptors = request.getInterceptors();
        if (interceptors != null && !interceptors.isEmpty()) {
            for (InterceptorChainApi.InterceptorNode interceptor : interceptors) {
                interceptorChain.addInterceptor(interceptor.getName(), interceptor.getInterceptor());
            }
        }
        // 执行拦截器
        interceptorChain.processRequest(request);
    }

    /**
     * Used by deliverError; skips requests with no callback or in the closed state, and wraps the
     * throwable in an error-only HttpResponse so onFailure gets the same type as normal failures.
     */
    private static <T> void notifyFailure(final NetRequest<T> request, final Throwable e) {
        final HttpCallback<T> callback = request.getCallback();
        // 状态4：请求已关闭
        if (callback == null || request.getState() == 4) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new HttpResponse<T>(e));
            }
        };
        if (request.isCallbackOnMain()) {
            CallbackUtils.runOnMain(task);
        } else {
            task.run();
        }
    }

    /**
     * Chain stage that does the actual fetch and conversion, then pushes the request onward
     * through next, for errors as well as successes.
     */
    private static class RequestProcessor implements ChainListener {
        private InterceptorChainApi next;

        @Override
        public <T> void process(NetRequest<T> request) {
            if (request.getState() == 4) {
                // 请求已关闭
                return;
            }
            // The key is null for priority 0, but it is only read on the priority 1 and 2 paths,
            // where it is always built from the tag or the method and params.
            String cacheKey = buildCacheKey(request.getRequest());
            // State 1 marks the fetch as running; it is replaced by 2 or 3 once an outcome is
            // known.
            request.setState(1);
            RequestParams params = request.getRequest();
            HttpResponse<byte[]> response;
            int priority = params.priority;
            // 优先级2：只读缓存
            if (priority == 2) {
                ResponseCache.CacheEntry entry = ResponseCache.get(cacheKey, params.cacheConfig);
                // An entry whose data is null counts as a miss, the same as no entry.
                if (entry == null || entry.data == null) {
                    request.setState(2);
                    processError(request, new CacheMissException("There is no cache by cacheKey:" + cacheKey));
                    return;
                } else {
                    response = buildCachedResponse(entry);
                }
            } else {
                // 通过网络请求数据
                response = FanxingHttpClient.getInstance().send(request.getContext(), params);
                // With logging enabled this throws; otherwise the method returns with state 2 and
                // no response is set or delivered.
                if (response == null) {
                    request.setState(2);
                    if (Logger.isEnabled()) {
                        Logger.debug("FANetService", "RequestProcessor processRequest response is null");
                        throw new RuntimeException("RequestProcessor processRequest network response is null");
                    }
                    return;
                }

            }
            // The state can change to 4 while the send blocks; a closed request then gets no cache
            // write, no conversion and no callback.
            if (request.getState() == 4) {
                return;
            }
            // 优先级1：网络成功时写缓存，失败时读缓存
            if (params.priority == 1) {
                // On a network error a cache hit replaces the response with a 200 response with no
                // error, so the error branch below is skipped; on a miss the original error stays.
                if (response.error != null) {
                    ResponseCache.CacheEntry entry = ResponseCache.get(cacheKey, params.cacheConfig);
                    if (entry != null && entry.data != null) {
                        response = buildCachedResponse(entry);
                    }
                } else {
                    // Only successful responses are stored, so a failed request never overwrites a
                    // good cached copy.
                    ResponseCache.put(cacheKey, response.rawBytes, params.cacheConfig);
                }
            }
            // 连接超时记为3，其他结束记为2
            request.setState(response.error instanceof ConnectTimeoutException
                    || response.error instanceof SocketTimeoutException ? 3 : 2);
            //请求网络出错
            if (response.error != null) {
                processError(request, response.error);
                return;
            }
            // A true result means the request was already routed to processError or has no
            // callback, so the chain must not be advanced again here.
            if (convertResponse(request, response)) {
                return;
            }
            // 转换成功
            // 进行下一次拦截器执行
            next.processResponse(request);
        }

        /**
         * Builds the key that groups responses in the cache. A non-empty tag wins; otherwise the
         * key is the method, an at sign, then the params as JSON. Example: method getUser with
         * params {id=1} gives getUser@{"id":1}, and with no params gives getUser@.
         */
        private String buildCacheKey(RequestParams request) {
            if (request.priority == 0) {
                return null;
            }
            if (!TextUtils.isEmpty(request.tag)) {
                return request.tag;
            } else {
                String jsonParamsStr = "";
                if (request.params != null && !request.params.isEmpty()) {
                    JSONObject obj = new JSONObject(request.params);
                    jsonParamsStr = obj.toString();
                }
                return request.method + "@" + jsonParamsStr;
            }
        }


        /**
         * A cache hit is shaped like a fresh 200 response: no headers, the stored bytes as both
         * raw data and body, fromCache true and no error.
         */
        private HttpResponse<byte[]> buildCachedResponse(ResponseCache.CacheEntry entry) {
            return new HttpResponse<byte[]>(HttpStatus.SC_OK, null, entry.data, entry.data, true, null);
        }

        /**
         * Converts the raw bytes to the type argument of the callback's class and stores it on the
         * request; returns true when the request is finished here, either because there is no
         * callback or because conversion failed and processError already forwarded it.
         */
        private <T> boolean convertResponse(NetRequest<T> request, HttpResponse<byte[]> response) {
            HttpCallback<T> callback = request.getCallback();
            // Without a callback nothing would consume the result, so the chain is not continued.
            if (callback == null) {
                return true;
            }
            //根据回调的泛型类型转Response为T
            final Type type = CallbackUtils.resolveType(request.getCallback().getClass());
            // For byte[] the raw bytes are passed on unchanged through an unchecked cast, with no
            // copy or converter.
            if (type instanceof GenericArrayType && type.toString().equals("byte[]")) {
                // byte[]
                request.setResponse((HttpResponse<T>) response);
            } else if (type == String.class) {
                // String callbacks get the bytes decoded as UTF-8; any failure here becomes an
                // error response instead of propagating.
                try {
                    request.setResponse(new HttpResponse<T>(response.statusCode, response.headers, response.rawBytes,
                            (T) new String(response.rawBytes, "UTF-8"),
                            response.fromCache, response.error));
                } catch (Exception e) {
                    processError(request, e);
                    return true;
                }
            } else {
                // Every type other than byte[] and String needs the request's converter; without
                // one the request fails with a ClassCastException naming the type.
                if (request.getConverter() == null) {
                    processError(request, new ClassCastException("ResponseConverter is null, FANetService Response cannot cast to " + type));
                    return true;
                }
                try {
                    T model = request.getConverter().fromBytes(response.rawBytes, type);
                    request.setResponse(new HttpResponse<T>(response.statusCode, response.headers, response.rawBytes,
                            model, response.fromCache, response.error));
                } catch (Exception e) {
                    processError(request, e);
                    return true;
                }
            }
            return false;
        }

        @Override
        public <T> void processError(NetRequest<T> request, Throwable e) {
            Logger.debug("FANetService", "RequestProcessor processError e:" + e);
            request.setResponse(new HttpResponse<T>(e));
            // 进行下一次拦截器执行
            next.processResponse(request);
        }

        public void setNextProcessor(InterceptorChainApi nextProcessor) {
            next = nextProcessor;
        }
    }

    /**
     * Final stage of the chain: turns the stored response into exactly one onSuccess or onFailure
     * call.
     */
    private static class ResponseDelivery implements ErrorHandler {
        @Override
        public <T> void deliver(final NetRequest<T> netRequest) {
            // Response and callback are read before scheduling, so the runnable delivers the
            // response present at this moment even if it runs later on the main thread.
            final HttpResponse<T> response = netRequest.getResponse();
            final HttpCallback<T> callback = netRequest.getCallback();
            if (callback == null || netRequest.getState() == 4) {
                return;
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A missing response is still reported, as a failure, so the callback is not
                    // left waiting.
                    if (response == null) {
                        callback.onFailure(new HttpResponse<T>(new RuntimeException("ResponseProcessor response is null")));
                    } else if (response.error != null) {
                        callback.onFailure(response);
                    } else {
                        callback.onSuccess(response);
                    }
                }
            };
            if (netRequest.isCallbackOnMain()) {
                CallbackUtils.runOnMain(runnable);
            } else {
                runnable.run();
            }
        }

        @Override
        public <T> void deliverError(NetRequest<T> request, Throwable e) {
            Logger.debug("FANetService", "ResponseProcessor processError e:" + e);
            notifyFailure(request, e);
        }
    }
}
