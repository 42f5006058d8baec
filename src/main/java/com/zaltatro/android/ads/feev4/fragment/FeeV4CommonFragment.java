package com.zaltatro.android.ads.feev4.fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A child page of the reward-video screen: it plays one kind of video and tells its host whether
 * the user earned the reward.
 */
public abstract class FeeV4CommonFragment extends DelegateFragment {

    /** Whether the video was watched long enough for the reward. */
    abstract boolean isRewarded();
}
