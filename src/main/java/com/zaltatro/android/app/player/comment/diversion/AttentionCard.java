package com.zaltatro.android.app.player.comment.diversion;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Card for the comments of users one follows: a strip of their comments, side by side. Where the
 * strip was scrolled to is kept in the bean (lastOffset), so that a rebound card stays put.
 */
public class AttentionCard implements CommentViewCallback {
    private DelegateFragment fragment;
    private boolean reported;

    public AttentionCard(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getItemView() {
        HorizontalScrollView itemView = new HorizontalScrollView(fragment.getContext());
        LinearLayout strip = new LinearLayout(fragment.getContext());
        strip.setOrientation(LinearLayout.HORIZONTAL);
        itemView.addView(strip);
        return itemView;
    }

    @Override
    public void bindItem(View itemView, CommentEntity entity) {
        if (!(itemView instanceof HorizontalScrollView) || entity == null || entity.getMidDiversionDataBean() == null) {
            return;
        }
        final CmtMidDiversionResult.AttentionBean attention = entity.getMidDiversionDataBean().attention;
        if (attention == null || !attention.hasValidData()) {
            return;
        }
        final HorizontalScrollView scrollView = (HorizontalScrollView) itemView;
        LinearLayout strip = (LinearLayout) scrollView.getChildAt(0);
        strip.removeAllViews();
        int padding = (int) (12 * fragment.getContext().getResources().getDisplayMetrics().density);
        for (CommentEntity comment : attention.getList()) {
            TextView cell = new TextView(fragment.getContext());
            cell.setPadding(padding, padding, padding, padding);
            cell.setMaxLines(3);
            cell.setText(comment.userName + "：" + comment.getContentStr());
            strip.addView(cell);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(attention.lastOffset, 0);
            }
        });
        boolean listening = scrollView.getTag() instanceof CmtMidDiversionResult.AttentionBean;
        scrollView.setTag(attention);
        if (!listening) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new android.view.ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    Object bound = scrollView.getTag();
                    if (bound instanceof CmtMidDiversionResult.AttentionBean) {
                        ((CmtMidDiversionResult.AttentionBean) bound).lastOffset = scrollView.getScrollX();
                    }
                }
            });
        }
        if (!reported) {
            reported = true;
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DIVERSION_CARD_SHOW).setSvar1("关注"));
        }
    }

    @Override
    public void refreshState() {
    }
}
