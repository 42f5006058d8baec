package com.zaltatro.common.network.util;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reading HTTP headers, and the headers every live-service request carries. */
public final class HeaderUtils {

    private HeaderUtils() {
    }

    /** The value of the first header named name (case ignored), or null when there is none. */
    public static String getHeaderValue(String name, Header[] headers) {
        if (name == null || headers == null) {
            return null;
        }
        for (Header header : headers) {
            if (header != null && name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * The headers plus the app's version and platform, which every live-service request carries;
     * a header the request already set is kept as it is.
     */
    public static Header[] addCommonHeaders(Header[] headers) {
        List<Header> result = new ArrayList<>();
        if (headers != null) {
            result.addAll(Arrays.asList(headers));
        }
        if (getHeaderValue("version", headers) == null) {
            result.add(new BasicHeader("version",
                    String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()))));
        }
        if (getHeaderValue("platform", headers) == null) {
            result.add(new BasicHeader("platform", "1"));
        }
        return result.toArray(new Header[0]);
    }
}
