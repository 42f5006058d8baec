package com.zaltatro.common.base.view;

/** A helper that drives a view for its owner, until the owner releases it. */
public interface ViewController {
    void release();
}
