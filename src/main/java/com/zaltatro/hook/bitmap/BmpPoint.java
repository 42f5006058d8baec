package com.zaltatro.hook.bitmap;

import com.zaltatro.hook.HookPoint;

/** The hook point of a bitmap made. */
public class BmpPoint extends HookPoint {
    private static final long serialVersionUID = 1L;
}
