package com.zaltatro.fanxing.base;

/**
 * Base of the live pages' activities that carry page delegates (the swipe-back page,
 * DelegateSwipeBackActivity): a fanxing BaseActivity, as DelegateFragment is the delegates' base
 * among the fragments.
 */
public class DelegateActivity extends BaseActivity {
}
