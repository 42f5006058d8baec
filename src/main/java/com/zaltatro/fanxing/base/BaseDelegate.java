package com.zaltatro.fanxing.base;

import com.zaltatro.common.base.AbsFrameworkFragment;

/** Base of the live module's page delegates: the fragment whose page the delegate runs. */
public class BaseDelegate {
    protected AbsFrameworkFragment fragment;

    public BaseDelegate() {
    }

    public BaseDelegate(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
    }
}
