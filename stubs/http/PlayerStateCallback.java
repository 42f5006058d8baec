// Stand-in for the network library's call with its cancel (Retrofit 2's Call) under its short package name: a
// call that a page may cancel, after which its answer no longer reaches the callback.
package http;

public interface PlayerStateCallback<T> extends ApiCall<T> {
    void cancel();
}
