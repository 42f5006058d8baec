// Stand-in for the network library's call (Retrofit 2's Call) under its short package name: one request of a
// service, sent when it is executed.
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public interface ApiCall<T> {
    /** Sends the request on this thread and answers its response. */
    ApiResponse<T> execute() throws IOException;

    /** Sends the request on a background thread and hands its answer to the callback on the main thread. */
    default void enqueue(final ApiCallback<T> callback) {
        final ApiCall<T> call = this;
        Sender.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse<T> response = null;
                Throwable error = null;
                try {
                    response = call.execute();
                } catch (Throwable t) {
                    error = t;
                }
                final ApiResponse<T> answer = response;
                final Throwable failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onFailure(call, failure);
                        } else {
                            callback.onResponse(call, answer);
                        }
                    }
                });
            }
        });
    }

    /** The threads that enqueued calls are sent on. */
    final class Sender {
        static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

        private Sender() {
        }
    }
}
