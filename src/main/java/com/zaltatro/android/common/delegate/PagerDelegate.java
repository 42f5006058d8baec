package com.zaltatro.android.common.delegate;

/**
 * The names under which a page with swiped tabs hears its pager: {@link PageChangeAction} is the
 * listener that {@code enableSwipeDelegate(listener)} takes.
 */
public class PagerDelegate {

    /** The pager's scrolling and page changes and the taps on the tabs (see DelegateListener). */
    public interface PageChangeAction extends DelegateHelper.DelegateListener {
    }
}
