/*
 * An empty fragment registered under a fixed FragmentId; everything it does comes from
 * DelegateFragment.
 */
package com.zaltatro.android.app.child;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentId;

@FragmentId(id=335321961)
public class ChildMainPageFragment
  extends DelegateFragment
{}
