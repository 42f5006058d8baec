package com.zaltatro.common.network.protocol;

import org.apache.http.Header;

/**
 * A ResponseHandler that also vets the answer before its body is taken: NetworkManager asks it about
 * the status code, the content type and the headers, and an answer that any of them refuses fails as
 * an answer outside 2xx does.
 */
public interface ResponseListener {

    boolean checkResponseCode(int statusCode);

    boolean checkContentType(String contentType);

    boolean checkHeaders(Header[] headers);
}
