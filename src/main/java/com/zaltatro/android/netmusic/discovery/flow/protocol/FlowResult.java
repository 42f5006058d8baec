package com.zaltatro.android.netmusic.discovery.flow.protocol;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.ArrayList;

/** One answer of the feed request: status 1 on success, its entries, and what failed otherwise. */
public class FlowResult {
    public int status;
    public ArrayList<BaseFlowBean> items = new ArrayList<>();
    /** What failed (null on success). */
    public ApmRecord apmRecord;
    /** The failure's code, when the server gave one (0 otherwise). */
    public int fs;
}
