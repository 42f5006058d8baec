/*
 * Shows the users who liked a dynamic in a list dialog, loading them page by page through a
 * LikeUsersLoader that is created on first use, with at most 50 rows. requestData fills the
 * inherited adapter and chooses between the list, empty and error views, and onRetry rewinds the
 * loader to its first page before loading again. Dismissing unregisters the dialog from
 * DataCollector and cancels the loader.
 */
package com.zaltatro.android.musiccircle.widget;

import android.widget.Toast;

import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.common.comment.entity.CommentUser;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.dynamic.LikeUsersLoader;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.Locale;

public class DynamicPraiseDialog extends LikeListDialog {

    /**
     * Created by the first requestData call, so onRetry does nothing and dismissAndCancel cancels
     * nothing before any load has started.
     */
    private LikeUsersLoader commentLoader;

    public DynamicPraiseDialog(DelegateFragment fragment, DynamicEntity dynamic) {
        super(fragment, dynamic);
    }

    @Override
    protected void onRetry() {
        if (this.commentLoader == null) {
            return;
        }
        this.commentLoader.resetPage();
        requestData(false);
    }

    /**
     * With isAppend false the current rows are replaced and the count title is refreshed; with
     * true the new page goes after the rows already shown. The loader moves to its next page only
     * after a page that has rows.
     */
    @Override
    protected void requestData(final boolean isAppend) {
        if (commentLoader == null) {
            commentLoader = new LikeUsersLoader();
        }
        commentLoader.loadLikeUsers(dynamic, new DataCallback<CommentResponse, Void>() {
            @Override
            public void onSuccess(CommentResponse response) {
                if (response != null) {
                    ArrayList<CommentUser> items = response.supporters;
                    if (items != null && items.size() > 0) {
                        if (!isAppend) {
                            adapter.items.clear();
                            if (response.likeCount > 0) {
                                countText.setText(String.format(Locale.CHINA, "赞过的人(%d)", response.likeCount));
                            }
                        }
                        adapter.addComments(items);
                        StatisticsReporter.report(EasyTraceKeys.DYNAMIC_LIKE_LIST_SHOW);
                        adapter.notifyDataSetChanged();
                        // Posting lets exposure tracking run on a later main-thread pass, after
                        // the data change has been handled.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                DataCollector.getExposureTracker().trackExposure(listView, 0, 10, 30);
                            }
                        });
                        commentLoader.nextPage();
                        final int pageSize = 10;
                        final int maxCount = 50; // 总共50个
                        // Loading stays on only when a full page of 10 came back and fewer than 50
                        // rows are shown. A 10-row page that brings the total to 40 keeps loading.
                        // A 7-row page, or a total that reaches 50, turns loading off and adds the
                        // footer tip.
                        if (items.size() >= pageSize && adapter.getCount() < maxCount) {
                            listView.setLoading(false);
                            showList();
                            return;
                        } else {
                            listView.setLoadingEnable(false);
                            addFooterTip();
                        }
                    } else {
                        listView.setLoadingEnable(false);
                        addFooterTip();
                    }
                    // Reached once no further page will load. With no rows, the empty view
                    // shows.
                    if (adapter.getCount() < 1) {
                        showEmpty();
                    } else {
                        showList();
                    }
                } else {
                    // A null response counts as a failure: with no rows shown the error view
                    // appears, otherwise the rows stay, loading stops and a toast is shown.
                    if (adapter.getCount() < 1) {
                        showError();
                    } else {
                        listView.setLoadingEnable(false);
                        ToastUtils.showTextWithDuration(getContext(), "无效网络，请稍后重试", Toast.LENGTH_LONG);
                    }
                }
            }


            @Override
            public void onError(Void voidValue) {
            }
        });
    }

    public void dismissAndCancel() {
        super.dismiss();
        if (commentLoader != null) {
            commentLoader.cancel();
        }
    }

    /**
     * Any error from unregistering is swallowed so the dialog still closes and the load is
     * cancelled.
     */
    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().unregister(this);
        } catch (Throwable t) {
        }
        dismissAndCancel();
    }
}
