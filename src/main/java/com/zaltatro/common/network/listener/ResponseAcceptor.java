package com.zaltatro.common.network.listener;

import org.apache.http.Header;

/**
 * A response handler that looks at an answer before taking it: its headers, its text and the
 * download progress in percent; false from any of them refuses the answer.
 */
public interface ResponseAcceptor {
    boolean acceptHeaders(Header[] headers);

    boolean acceptContent(String content);

    boolean acceptProgress(int progress);
}
