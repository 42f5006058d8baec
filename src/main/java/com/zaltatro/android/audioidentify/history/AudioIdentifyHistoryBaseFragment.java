/*
 * Base fragment whose deleteItem hook does nothing; history pages override it.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class AudioIdentifyHistoryBaseFragment extends DelegateFragment {

    public void deleteItem(int position) {

    }

}
