package com.zaltatro.android.userCenter.newest.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;

/**
 * The answer handler of the user page's list requests (videos, articles): keeps the body as text,
 * and the request's own subclass parses it into the caller's page and caches it.
 */
public abstract class ListResponseHandler extends BaseHttpCallback<Object> {

    /** Parses {@link #responseBody} into the page and caches it where the list type says. */
    public abstract void cacheList(StatusPage result);
}
