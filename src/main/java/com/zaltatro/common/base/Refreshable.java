package com.zaltatro.common.base;

/** A page that can load its content again in place, when its host asks. */
public interface Refreshable {
    void refresh();
}
