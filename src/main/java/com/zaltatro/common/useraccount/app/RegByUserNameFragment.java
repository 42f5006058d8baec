package com.zaltatro.common.useraccount.app;

/**
 * Registration by user name and password, the page of RegByUserNameActivity. Like the profile page
 * of a phone registration it runs no idle countdown (RegBaseFragment.onResume tells it by this type).
 */
public class RegByUserNameFragment extends RegBaseFragment {
}
