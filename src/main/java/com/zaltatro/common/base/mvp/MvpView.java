package com.zaltatro.common.base.mvp;

/**
 * Marks an MVP view that may be built with {@code new} (the "new method"): BaseMvp* views check for
 * it before they accept that path.
 */
public interface MvpView {
}
