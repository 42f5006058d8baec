/*
 * Supplies AbsRelatedMVListFragment with favorite MVs. loadData asks TopicSearchManager for MVs
 * keyed by getSourcePath and passes the list on to showMvList, and getEmptyHint gives the text
 * used when there are none.
 */
package com.zaltatro.android.app.player.comment.topic;

import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.framework.common.utils.DataCallback2;

import java.util.ArrayList;

@FragmentId(id = 794558258)
public class RelatedFavMVListFragment extends AbsRelatedMVListFragment {

    @Override
    protected void loadData() {
        // The untyped callback result is cast to ArrayList<MV> before display.
        TopicSearchManager.getInstance().loadMvsForKeyword(getSourcePath(), new DataCallback2() {
            @Override
            public void onResult(Object mvs) {
                handleMvs((ArrayList<MV>) mvs);
            }

            public void handleMvs(ArrayList<MV> mvs) {
                showMvList(mvs);
            }
        });
    }
    @Override
    public String getSourcePath() {
        return "话题发布/选择视频/收藏";
    }
    @Override
    protected String getEmptyHint() {
        return "暂无收藏的视频";
    }
}
