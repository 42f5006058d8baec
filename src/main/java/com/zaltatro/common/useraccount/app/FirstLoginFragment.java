package com.zaltatro.common.useraccount.app;

/**
 * The sign-in page of the first-start guide. RegBaseFragment tells its statistics source by this
 * type; the page shows the sign-in of RegBaseFragment.
 */
public class FirstLoginFragment extends RegBaseFragment {
}
