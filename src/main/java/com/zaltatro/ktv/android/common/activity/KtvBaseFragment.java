package com.zaltatro.ktv.android.common.activity;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base of the K-song pages: what they share with every page of the app, and the type by which the
 * K-song parts (the foreground check, the item delegates, the segue helpers) know a K-song page.
 */
public class KtvBaseFragment extends DelegateFragment {
}
