package com.zaltatro.common.userinfo;

import com.zaltatro.common.useraccount.app.RegBaseFragment;

/**
 * Binding an e-mail address to the signed-in account. Like the registration pages it runs no idle
 * countdown (RegBaseFragment.onResume tells it by this type).
 */
public class UserInfoBindEmailFragment extends RegBaseFragment {
}
