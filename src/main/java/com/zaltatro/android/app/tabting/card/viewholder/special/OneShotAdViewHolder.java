/*
 * Binds a one-shot ad entry to a square feed card and sends clicks on the card to the ad jumper.
 * bindAd stores the entity and shows its bottom text. A click on the card root reports to the
 * ad-union and event statistics, then passes the stored entity to AdUnifiedJumper. The cover and
 * label are sized from computeCoverSize when the holder is built and again on every fragment stack
 * change. Clicks made before any non-null entity is bound only log and return.
 */
package com.zaltatro.android.app.tabting.card.viewholder.special;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.app.tabting.feed.viewholder.SquareItemViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.uiframe.FragmentStackManager;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class OneShotAdViewHolder extends SquareItemViewHolder {

    private DelegateFragment fragment;
    private View contentView;
    private TextView titleView;
    private ImageView coverView;

    /**
     * Null until bindAd receives a non-null entity; a later null bind returns before this
     * assignment, so the previous entity stays and later clicks still use it.
     */
    private OneShotAdEntity adEntity = null;

    public OneShotAdViewHolder(View root, DelegateFragment fragment) {
        super(root, fragment);

        this.fragment = fragment;
        contentView = root.findViewById(R.id.jz3);
        titleView = (TextView) root.findViewById(R.id.jz9);
        coverView = (ImageView)root.findViewById(R.id.jz4);

        root.setOnClickListener(clickListener);

        resizeViews();

        // Each holder registers its own listener, so every stack change re-runs resizeViews on
        // every holder created so far.
        FragmentStackManager.getInstance().addListener(new FragmentStackView.FragmentStackListener() {
            @Override
            public void onStackChanged(int count, int direction) {
                resizeViews();
            }
        });
    }

    @Override
    protected void resizeViews(){
        View cover = getCoverView();
        View label = getLabelView();

        if(cover!=null && label!=null){
            ViewGroup.LayoutParams params = cover.getLayoutParams();
            int height = computeCoverSize();
            params.height = height;
            params.width = height;
            cover.setLayoutParams(params);

            params = label.getLayoutParams();
            params.width = height;
            label.setLayoutParams(params);
        }

    }

    public void bindAd(OneShotAdEntity entity) {
        // The base refresh runs even for a null entity, before the early return below.
        super.refresh(entity, 0);
        if(entity == null){
            DebugLog.d("OneShotAdViewHolder","refresh fail because oneShotAdEntity null");
            return;
        }
        adEntity = entity;

        // emptyIfNull keeps a null bottom text from reaching setText, so the title shows blank
        // instead.
        titleView.setText(emptyIfNull(entity.bottomTxt));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any Throwable from click recording is swallowed, so a data-collection failure cannot
            // stop the ad report or the jump.
            try {
                DataCollector.getInstance().recordClick(view);
            } catch (Throwable e) {
            }

            handleAdClick(view);
        }

        private void handleAdClick(View view) {
            if(adEntity == null) {
                DebugLog.d("OneShotAdViewHolder","jump fail because oneShotAdEntity null");
                return;
            }

            // Both reports use the ad id and fire before the jump; the empty-string concatenation
            // turns the id into the event's first variable as text.
            AdUnionStatistics.reportAsync(new AdSysUnionEntity(adEntity.aid, "click", "shot_song_list_head"));
            StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.ONE_SHOT_AD_CLICK)
                    .setSvar1(adEntity.aid + ""));

            AdUnifiedJumper.jumpFromShotSongList(MediaActivity.instance.get(), view, adEntity);
        }
    };

    @Override
    protected View getCoverView() {
        return contentView;
    }

    @Override
    protected View getLabelView() {
        return titleView;
    }

    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
