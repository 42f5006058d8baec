package com.zaltatro.common.base;

/** A tab of a tab bar that can show a red tag (a small dot that marks something new). */
public interface TabView {

    boolean isRedTagShown();

    void setRedTagShown(boolean shown);
}
