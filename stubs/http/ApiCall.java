// Stand-in for the network library's call (Retrofit 2's Call) under its short package name: one request of a
// service, sent when it is executed.
package http;

import java.io.IOException;

public interface ApiCall<T> {
    /** Sends the request on this thread and answers its response. */
    ApiResponse<T> execute() throws IOException;
}
