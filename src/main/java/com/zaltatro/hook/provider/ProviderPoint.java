package com.zaltatro.hook.provider;

import com.zaltatro.hook.HookPoint;

/** The hook point of a content provider call. */
public class ProviderPoint extends HookPoint {
    private static final long serialVersionUID = 1L;
}
