package com.zaltatro.common.network.request;

import org.apache.http.Header;

/** A request of the network layer as its pre- and post-processing (JsonSchemaFixer) sees it. */
public interface BaseNetRequest {

    Header[] getHttpHeaders();
}
