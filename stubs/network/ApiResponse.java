// Stand-in for the network library's answer type under its short package name: what a request
// answered, read through getData(). Retrofit's answer (c.Response) is one, its data being the body.
package network;

public interface ApiResponse<T> {
    /** The data the request answered; null when it answered none. */
    T getData();
}
