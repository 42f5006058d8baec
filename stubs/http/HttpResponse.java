// Stand-in for the network library's raw HTTP answer under its short package name: its body.
package http;

public interface HttpResponse<T> {
    /** The answer's body; null when there was none. */
    T body();
}
