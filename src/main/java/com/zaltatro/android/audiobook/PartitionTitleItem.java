/*
 * A single-row title entry that holds a partition's title text and bean and caches an anchor
 * status from AnchorEntranceManager. The constructor copies the manager's status at once when it
 * is ready. Otherwise the status stays null until accept is called, and getListener returns
 * whatever was stored last.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.n.AnchorEntranceManager;
import com.zaltatro.android.audiobook.n.AnchorStatusResult;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;

public class PartitionTitleItem extends SingleRowItem<String> implements AnchorEntranceManager.StatusFilter {

    private boolean selected = false;

    private boolean visible = true;

    private int topMargin = 25;

    private int bottomMargin = 20;

    private AnchorStatusResult anchorStatus;

    public PartitionTitleItem(ProgramPartitionsContentBean programPartitionsContentBean, String str) {
        setData(str);
        setSingleRow(true);
        this.partitionsBean = programPartitionsContentBean;
        if (AnchorEntranceManager.getInstance().isStateReady()) {
            accept(AnchorEntranceManager.getInstance().getStatus());
        }
    }

    @Override
    public int getViewType() {
        return 17;
    }

    @Override
    public boolean accept(AnchorStatusResult anchorStatusResult) {
        this.anchorStatus = anchorStatusResult;
        return true;
    }

    public AnchorStatusResult getListener() {
        return this.anchorStatus;
    }
}
