package com.zaltatro.android.audiobook;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base page of the long-audio album screens (album detail and the pages built on it).
 */
public abstract class AbsAlbumFrameworkFragment extends DelegateFragment {
}
