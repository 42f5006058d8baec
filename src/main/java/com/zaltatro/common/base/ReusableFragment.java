package com.zaltatro.common.base;

/**
 * A page that the frame shows again in the same view once it is opened anew, rather than building a
 * new one: a page view that has handed its place to such a page does not clear it again.
 */
public interface ReusableFragment {
}
