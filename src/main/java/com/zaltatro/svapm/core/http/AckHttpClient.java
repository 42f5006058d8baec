/*
 * Sends one ack request through AckRouter and, on failure, retries it on alternate routes from
 * RetryManager. prepare stores the request and the caller's callback and moves req.url to the
 * first route's URL. Every attempt is wrapped in a RetryResponseHandler, which records route
 * timing, advances routeIndex on failure and resends through retryRequest. fallbackMode, set only
 * by sendPost, makes retries go out as POST and turns on the whitelist timeout rule. routeIndex is
 * never reset, and AckRequests builds a new chain for each request.
 */
package com.zaltatro.svapm.core.http;

import android.os.SystemClock;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaltatro.svapm.common.utils.Logger;
import com.zaltatro.svapm.core.ack.retry.RetryHandler;
import com.zaltatro.svapm.core.ack.retry.RetryManager;
import com.zaltatro.svapm.core.config.ConfigHelper;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;

public class AckHttpClient implements AckRequestSender {

    private AckRequestSender client;

    /** 请求对象 */
    private AckRequest request;

    /** 回调对象 */
    private AsyncHttpResponseHandler callback;

    /** 记录线路 */
    private List<RetryHandler> routes;

    /** 线路命中位置 */
    private int routeIndex = 0;
    
    /** 是否为POST请求 */
    private boolean fallbackMode;

    /**
     * Every first attempt and every retry goes through the shared AckRouter instance.
     */
    public AckHttpClient() {
        this.client = AckRouter.getInstance();
    }

    private void prepare(AckRequest req, AsyncHttpResponseHandler rh) {
        this.request = req;
        this.callback = rh;
        selectRoutes(req);
    }

    @Override
    public void sendGet(AckRequest req, AsyncHttpResponseHandler rh) {
        prepare(req, rh);
        client.sendGet(req, new RetryResponseHandler(rh));
    }

    @Override
    public void sendPost(AckRequest req, AsyncHttpResponseHandler rh) {
        // Set before sending, so retryRequest resends as POST and onFailure applies the whitelist
        // timeout rule.
        fallbackMode = true;
        prepare(req, rh);
        client.sendPost(req, new RetryResponseHandler(rh));
    }

   /**
     * 选择线路
     * 
     * @param req
     */
    private void selectRoutes(AckRequest req) {
        // Routes are looked up by the caller's URL. When there are none, the request goes to that
        // URL and any failure passes straight to the callback. Otherwise req.url, which is the
        // same object as the stored request, is overwritten.
        routes = RetryManager.getInstance().getRetryHandlers(req.url);
        if (routes == null || routes.isEmpty())
            return;
        req.url = routes.get(0).getExtraParam().url;
    }

    /**
     * 使用备用线路，重试下
     */
    private void retryRequest() {
        Logger.debug("VerifyCodeTest", "AckHttpClient doRetry Thread:"
                    + Thread.currentThread().getName());
        // Each retry wraps the original callback in a fresh RetryResponseHandler. The failed
        // attempt's wrapper keeps responded false, so it drops its own onFinish.
        if (fallbackMode){
            client.sendPost(request, new RetryResponseHandler(callback));
        } else {
            client.sendGet(request, new RetryResponseHandler(callback));
        }
    }

    private class RetryResponseHandler extends ForwardingResponseHandler {

        private boolean responded;

        public RetryResponseHandler(AsyncHttpResponseHandler delegate) {
            super(delegate);
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            RetryHandler useHandler = currentRoute();
            if (useHandler != null) {
                // Records the elapsed time on the route at routeIndex, which is the route the
                // successful attempt used.
                useHandler.getExtraParam().costTime = SystemClock.elapsedRealtime() - useHandler.getExtraParam().startTime;
                useHandler.getRetryCount();
            }
            responded = true;
            super.onSuccess(i, headers, bytes);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error) {

            // Without routes, or when the throwable is not an Exception, the failure goes straight
            // to the callback with no retry.
            if (routes == null || routes.isEmpty() || !(error instanceof Exception)) {
                super.onFailure(statusCode, headers, responseBody, error);
                responded = true;
                return;
            }

            Logger.debug("VerifyCodeTest",
                    "AckHttpClient sendFailureMessage process ack logic, current url: "
                            + request.url);

            int len = routes.size();
            // With three routes, the first failure sets routeIndex to 1 and retries on routes[1],
            // and the second moves to routes[2]. The third failure makes routeIndex 3, so handler
            // is null, timing goes on the last route and the failure is delivered.
            ++routeIndex;
            RetryHandler handler = null;
            if (routeIndex < len) {
                handler = routes.get(routeIndex);
            }

            RetryHandler useHandler = null;
            if (handler != null) {
                // While a next route exists, timing and the error code are recorded on its
                // getNextHandler() result rather than on the route itself.
                useHandler = handler.getNextHandler();
            } else {
                useHandler = routes.get(len-1);
            }

            Exception exception = (Exception) error;
            if (useHandler != null) {
                useHandler.getExtraParam().costTime = SystemClock.elapsedRealtime() - useHandler.getExtraParam().startTime;
                useHandler.getErrorCode(exception);
                
                //白名单内的接口遇到SocketTimeoutException时不再重试
                if (fallbackMode && exception instanceof SocketTimeoutException) {
                    // A matching path clears handler so the failure becomes final; an unparsable
                    // URL is only logged and the retry goes ahead.
                    try {
                        if (ConfigHelper.matchesWhiteList(new URI(useHandler.getExtraParam().url).getPath())) {
                            handler = null;
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (handler != null) {
                Logger.debug("VerifyCodeTest",
                        "AckHttpClient sendFailureMessage retryMode not null, will do retry");
                // Updates the shared request before retryRequest resends that same AckRequest
                // object.
                request.url = handler.getExtraParam().url;
                retryRequest();
            } else {
                Logger.debug("VerifyCodeTest",
                        "AckHttpClient sendFailureMessage retryMode is null, do fail");
                super.onFailure(statusCode, headers, responseBody, error);
                responded = true;
            }
        }

        @Override
        public void onFinish(){
            // Drops onFinish from intermediate attempts; it is forwarded only after a final onSuccess
            // or onFailure has reached the callback.
            if (!responded)
                return;
            super.onFinish();
        }

        private RetryHandler currentRoute(){
            if(routes == null || routes.isEmpty()){
                return null;
            }

            int size = routes.size();
            if (routeIndex < 0 || routeIndex >= size){
                return null;
            }

            return routes.get(routeIndex);
        }

    }
}
