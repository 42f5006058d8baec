package com.zaltatro.hook.view;

import com.zaltatro.hook.HookPoint;

/** The hook point of a view's measure, layout or draw. */
public class ViewPoint extends HookPoint {
    private static final long serialVersionUID = 1L;
}
