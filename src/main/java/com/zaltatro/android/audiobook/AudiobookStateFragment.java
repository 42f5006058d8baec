package com.zaltatro.android.audiobook;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base page of the audiobook screens that switch between loading, error and content states; the
 * states themselves are the subclasses' views.
 */
public abstract class AudiobookStateFragment extends DelegateFragment {
}
