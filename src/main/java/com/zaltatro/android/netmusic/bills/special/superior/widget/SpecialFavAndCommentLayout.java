/*
 * Shows a collector count and a comment count side by side and routes taps on them to a comment
 * page or to a collector list. The host must call setInfoEntity before taps do anything. It must
 * also call setFragment before the collector area is tapped, since handleClick uses that fragment
 * to open the list. setFavNum decides whether the collector area shows at all and stores the count
 * that is passed on to the list; setCommentNum only updates text.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class SpecialFavAndCommentLayout extends LinearLayout implements View.OnClickListener {
    private View favArea;
    private TextView favNumView;
    private TextView favTitleView;
    private View favLabelView;
    private View commentArea;
    private TextView commentNumView;
    private TextView commentTitleView;
    private InfoEntity infoEntity;
    /**
     * Last count given to setFavNum, forwarded to the list as collect_total_count.
     */
    private long favNum;
    private DelegateFragment fragment;

    public SpecialFavAndCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setInfoEntity(InfoEntity infoEntity) {
        this.infoEntity = infoEntity;
    }

    /**
     * The count is stored even when the views are missing; non-positive counts hide the collector
     * area and its label, and positive ones are formatted and suffixed with "人".
     */
    public void setFavNum(long num) {
        favNum = num;
        if (favNumView != null) {
            boolean needShow = num > 0;
            setFavInfoVisible(needShow);
            if (needShow) {
                String numStr = CountFormatter.format(num);
                numStr += "人";
                favNumView.setText(numStr);
            }
        }
    }

    /**
     * The comment area gets a 10 dp left margin only while the collector area is visible, so it
     * sits flush left once that area is gone.
     */
    private void setFavInfoVisible(boolean visible) {
        if (commentArea != null) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) commentArea.getLayoutParams();
            layoutParams.leftMargin = visible ? DisplayUtil.dip2px(getContext(), 10f) : 0;
            commentArea.setLayoutParams(layoutParams);
        }
        if (favLabelView != null)
            favLabelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (favArea != null)
            favArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCommentNum(long num) {
        if (commentNumView != null) {
            String numStr = CountFormatter.format(num);
            commentNumView.setText(numStr);
        }
    }

    /**
     * Inflates into this layout, so the lookups below find the inflated children. The comment
     * count shows "-" and the collector area stays hidden until setFavNum gets a positive count.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bba, this, true);
        favArea = findViewById(R.id.jbk);
        favNumView = findViewById(R.id.jbl);
        favTitleView = findViewById(R.id.jbm);
        favLabelView = findViewById(R.id.jbn);
        commentArea = findViewById(R.id.jbo);
        commentNumView = findViewById(R.id.jbp);
        commentTitleView = findViewById(R.id.jbq);
        commentArea.setOnClickListener(this);
        favArea.setOnClickListener(this);
        commentNumView.setText("-");
        setFavInfoVisible(false);
    }

    /**
     * Taps are ignored until an InfoEntity is set.
     */
    public void handleClick(View view) {
        if (infoEntity == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.jbo:
                // The cover URL is resized to 240 before it is passed along with the other entity
                // fields.
                ZoneArticleUtils.openSongListComments(
                        StringUtils.resizeImageUrl(infoEntity.coverUrl, 240),
                        infoEntity.title,
                        infoEntity.userCount,
                        infoEntity.subtitle,
                        infoEntity.shareUrl
                );
                BackgroundServiceUtil.trace(new EasyTraceTask(this.getContext(), EasyTraceEvent.SPECIAL_COMMENT_CLICK));
                break;
            case R.id.jbk:
                // The collector list opens only when the network check passes.
                if (NetworkUtils.checkNetwork(getContext())) {
                    StatisticsReporter.report(new
                            EasyTraceTask(this.getContext(), EasyTraceKeys.SPECIAL_COLLECT_USER_CLICK));
                    // Optional extras are added only when present; the total count is always
                    // included.
                    Bundle data = new Bundle();
                    if (infoEntity.fakeModel != null) {
                        data.putParcelable("fake_model", infoEntity.fakeModel);
                    }
                    if (infoEntity.userList != null) {
                        data.putParcelableArrayList("net_data", infoEntity.userList);
                    }
                    if (infoEntity.playlist != null) {
                        data.putParcelable("playlist", infoEntity.playlist);
                    }
                    data.putLong("collect_total_count", this.favNum);
                    this.fragment.startFragment(SpecialCollectUserFragment.class, data);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any failure in click collection is swallowed so it cannot stop handleClick from running.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable throwable) {
        }
        handleClick(v);
    }

    /**
     * Data the host fills in for the two click targets; its fields are public and are null-checked
     * where optional.
     */
    public static class InfoEntity {
        public String title;
        public String subtitle;
        public String coverUrl;
        public int userCount;
        public String shareUrl;
        public Playlist playlist;
        public ArrayList<SpecialCollectUserModel> userList;
        public SpecialCollectUserModel fakeModel;
    }
}
