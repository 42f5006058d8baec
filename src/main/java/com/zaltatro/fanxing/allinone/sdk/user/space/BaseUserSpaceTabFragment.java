/*
 * Base fragment for user-space tabs. It keeps a reference to the hosting activity as a
 * UserSpaceCallback while attached and drops it on detach.
 */
package com.zaltatro.fanxing.allinone.sdk.user.space;

import android.app.Activity;

import com.zaltatro.fanxing.base.BaseFragment;

public abstract class BaseUserSpaceTabFragment extends BaseFragment {
	protected UserSpaceCallback host;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// host stays null when the activity does not implement UserSpaceCallback, so subclasses
		// must check it before use.
		if (activity instanceof UserSpaceCallback)
			host = (UserSpaceCallback) activity;
	}

	@Override
	public void onDetach() {
		// host is cleared before the superclass detach, so no reference to the activity survives
		// past this point.
		host = null;
		super.onDetach();
	}
}
