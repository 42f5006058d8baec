package com.zaltatro.hook.io;

import com.zaltatro.hook.HookPoint;

/** The hook point of a file read or written. */
public class IOPoint extends HookPoint {
    private static final long serialVersionUID = 1L;
}
