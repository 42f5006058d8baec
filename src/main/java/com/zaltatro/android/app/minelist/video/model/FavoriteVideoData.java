package com.zaltatro.android.app.minelist.video.model;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

import java.util.List;

/**
 * What one load of the mine tab's video sections brought: the uploaded short videos or the
 * collected MVs, and the section's state (header count text, expanded, loading, failed, done).
 */
public class FavoriteVideoData {

    /** Section header states: 101 uploaded videos, 102 collected videos. */
    public int stateCode;
    /** The header's count text. */
    public String subtitle;
    /** The section is expanded. */
    public boolean visible;

    /** The uploaded short videos of this load. */
    public List<BaseFlowBean> videos;
    /** The collected MVs of this load. */
    public List<MV> mvList;
    public int total;
    public int page;
    public int sourceType;

    public boolean loading;
    public boolean loadMore;
    public boolean failed;
    public boolean empty;
    public boolean finished;
    public boolean reset;
}
