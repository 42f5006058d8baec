package com.zaltatro.android.netmusic.discovery.flow.callback;

import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.common.comment.event.CommentRefreshEvent;
import com.zaltatro.android.app.common.comment.event.CommentSubmitEvent;
import com.zaltatro.android.mv.event.MvCommentCountEvent;
import com.zaltatro.android.netmusic.bills.classfication.event.BillClassificationEvent;
import com.zaltatro.android.netmusic.discovery.flow.state.FlowState;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.SpecialBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;

import java.util.List;

/**
 * Keeps a feed's rows in step with what other pages change: the comment counts of its videos and
 * items, and anything else that asks the feed to redraw. The page hands on the events that it
 * receives; getItems gives its rows and notifyChanged redraws them.
 */
public abstract class ListEventCallback {

    public abstract List<BaseFlowBean> getItems();

    public abstract void notifyChanged();

    /** A video's comment count changed: its rows take the new count. */
    public void onEventMainThread(MvCommentCountEvent event) {
        List<BaseFlowBean> items = getItems();
        if (event == null || items == null) {
            return;
        }
        boolean changed = false;
        for (BaseFlowBean bean : items) {
            if (bean instanceof VideoBean && ((VideoBean) bean).mvId == event.mvId) {
                bean.commentCount = (int) event.count;
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /** The comment entry of an item (its id) got a new count: the item's rows take it. */
    public void onEventMainThread(CommentInfo event) {
        List<BaseFlowBean> items = getItems();
        if (event == null || items == null) {
            return;
        }
        boolean changed = false;
        for (BaseFlowBean bean : items) {
            if (bean.entityId == event.commentId || bean.feedId == event.commentId) {
                bean.commentCount = event.count;
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /** A song list (billId) changed on its page: its rows redraw. */
    public void onEventMainThread(BillClassificationEvent event) {
        List<BaseFlowBean> items = getItems();
        if (event == null || items == null) {
            return;
        }
        for (BaseFlowBean bean : items) {
            if (bean instanceof SpecialBean && ((SpecialBean) bean).specialId == event.billId) {
                notifyChanged();
                return;
            }
        }
    }

    /** A comment was posted: the counts that the rows show may have changed. */
    public void onEventMainThread(CommentSubmitEvent event) {
        notifyChanged();
    }

    public void onEventMainThread(CommentRefreshEvent event) {
        notifyChanged();
    }

    /** The feed's state (its counts) changed: the rows redraw. */
    public void onEventMainThread(FlowState event) {
        notifyChanged();
    }
}
