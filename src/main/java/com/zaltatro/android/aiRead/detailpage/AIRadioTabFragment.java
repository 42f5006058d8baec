package com.zaltatro.android.aiRead.detailpage;

import com.zaltatro.android.audiobook.TabFragment;
import com.zaltatro.common.widget.scrollayout.KGScrollableHelper;

/** A tab of an AI radio's page: it shows a part of the radio's detail under the page's header. */
public interface AIRadioTabFragment extends TabFragment, KGScrollableHelper.ScrollableContainer {
    void setTabIndex(int index);

    /** The radio's detail that the page holds; the tab reads it when it shows. */
    void setDataModel(AIRadioDetail dataModel);

    /** The page's radio detail changed. */
    void onDataChanged(AIRadioDetail dataModel);

    void scrollToTop();
}
