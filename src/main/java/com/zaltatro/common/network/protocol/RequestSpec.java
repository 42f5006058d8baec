package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/** What a request that NetworkManager sends tells it (AbstractNetRequest gives each of these). */
public interface RequestSpec {
    HttpEntity getPostRequestEntity();

    Header[] getHttpHeaders();

    String getUrl();

    String getRequestType();

    String getGetRequestParams();

    String getRequestModuleName();
}
