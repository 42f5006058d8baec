package com.zaltatro.common.userinfo;

import com.zaltatro.common.useraccount.app.RegBaseFragment;

/**
 * The code check of binding a phone to the signed-in account. Like the registration pages it runs
 * no idle countdown (RegBaseFragment.onResume tells it by this type).
 */
public class UserInfoBindMobileVerdifyFragment extends RegBaseFragment {
}
