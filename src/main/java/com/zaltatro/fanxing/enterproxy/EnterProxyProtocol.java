package com.zaltatro.fanxing.enterproxy;

/** The enter requests that come as JSON (a push, a web page's call) rather than as a link. */
public class EnterProxyProtocol {

    public static class EnterJsonBuilder {
        /** The request for the enter JSON. */
        public EnterRequest build(String json) {
            return new EnterRequest(null, json);
        }
    }
}
