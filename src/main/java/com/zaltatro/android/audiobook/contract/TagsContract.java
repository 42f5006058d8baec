/*
 * A callback that receives one tag bean together with a list of tag beans, and a view that shows
 * or hides a ProgramPartitionsResult and retries through RetryView.
 */
package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsResult;

import java.util.List;

public class TagsContract {

    public interface TagsCallback {
        void onTagsChanged(ProgramPartitionsContentBean.ProgramTagsBean programTagsBean, List<ProgramPartitionsContentBean.ProgramTagsBean> list);
    }

    public interface TagsView extends ViewContract.RetryView {
        void hideItems(ProgramPartitionsResult programPartitionsResult);

        void showItems(ProgramPartitionsResult programPartitionsResult);
    }
}
