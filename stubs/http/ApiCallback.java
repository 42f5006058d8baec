// Stand-in for the network library's callback (Retrofit 2's Callback) under its short package name: the answer
// of a call sent with ApiCall.enqueue, handed over on the main thread.
package http;

public interface ApiCallback<T> {
    /** The server answered (with any status). */
    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    /** The request could not be sent or its answer not be read. */
    void onFailure(ApiCall<T> call, Throwable throwable);
}
