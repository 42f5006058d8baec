package com.zaltatro.android.app.dynamicentry.delegate;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A page that shows the server's dynamic entries (the red package, say): the page an entry's
 * target opens over.
 */
public interface DynamicEntryHost {

    DelegateFragment getOwnerFragment();
}
