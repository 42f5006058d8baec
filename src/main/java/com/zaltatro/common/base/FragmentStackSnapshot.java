package com.zaltatro.common.base;

import android.view.View;

/**
 * The frame's stack of pages at one moment, bottom first: each page's view and page.
 */
public class FragmentStackSnapshot {
    public View[] views;
    public AbsFrameworkFragment[] fragments;
}
