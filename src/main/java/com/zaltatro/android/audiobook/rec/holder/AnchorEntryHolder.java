/*
 * Binds a section-title row that also carries an entry button for anchor (creator) features, whose
 * icon, label, click target and statistics depend on a status read from the row's listener. bind
 * sets the title, then calls updateAnchorState, which shows the entry, records the chosen mode in
 * isCreateMode and reports an exposure event only when the entry goes from hidden to visible. A
 * click goes through onClick, which records the click for data collection and then calls
 * handleClick. handleClick sends users without a valid login to a route, and otherwise opens the
 * upload page or the activity web page, depending on the mode that the last bind stored.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.uploadaudio.UploadAudioUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.PartitionTitleItem;
import com.zaltatro.android.audiobook.n.AnchorEntranceManager;
import com.zaltatro.android.audiobook.n.AnchorUtils;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AnchorEntryHolder extends AudioBookBaseViewHolder {

    public TextView titleView;
    public View anchorView;
    public ImageView iconView;
    public TextView labelView;

    private PartitionTitleItem item;
    /**
     * Written only by updateAnchorState and read by handleClick, so a click acts on the mode set
     * by the most recent bind.
     */
    private boolean isCreateMode = false;

    public AnchorEntryHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        titleView = (TextView) findView(R.id.d53);
        anchorView = findView( R.id.gr3);
        iconView = (ImageView) findView( R.id.gr4);
        labelView  = (TextView) findView( R.id.gr5);
        anchorView.setOnClickListener(this);
        // Starts hidden so that the first updateAnchorState call sees a hidden entry and reports
        // one exposure.
        PlayerUtils.hideViews(anchorView);
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);

        item = (PartitionTitleItem) radioItem;

        titleView.setText(item.getData());

        //主播入口开关
        if (!AnchorEntranceManager.getInstance().isEntranceEnabled()) {
            updateAnchorState(false);
            return;
        }

        // Status 1 selects create mode and 0 or 2 select the apply state; a null listener or any
        // other status leaves the view exactly as the previous bind of this recycled holder set
        // it.
        if(item.getListener() != null){
            if(item.getListener().getAnchorStatus() == 1) {
                updateAnchorState(true);
            }else if(item.getListener().getAnchorStatus() == 0 || item.getListener().getAnchorStatus() == 2) {
                updateAnchorState(false);
            }
        }
    }

    public void handleClick(View view) {
        super.onClick(view);
        // Users without a valid login are routed away before any navigation or click event, so no
        // click statistic is sent for them.
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startFlutterRoute(fragment,"其他");
            return;
        }

        //声音创建
        if(isCreateMode){
            UploadAudioUtils.openUploadPage(fragment, true);
        }else{
            AudioBookNavigator.openActivityWeb(fragment);
        }

        // The label text sent here tells the two modes apart in the click statistics.
        StatisticsReporter.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.ANCHOR_ENTRY_CLICK)
                .setSvar1("1")
                .setSvar2(AnchorUtils.getTextSafe(labelView))
                .setFo(fragment.getSourcePath()));
    }

    private void updateAnchorState(boolean isCreate){
        // Visibility is captured before showing the view; it is false only on the first call after
        // the constructor hid it, which limits the exposure event below to that transition.
        boolean lastMode = PlayerUtils.isViewVisible(anchorView);

        PlayerUtils.showViews(anchorView);

        //创建声音
        isCreateMode = isCreate;
        if(isCreate){
            iconView.setImageResource(com.zaltatro.common.R.drawable.lbook_anchor_nav_create_icon_v2);
            labelView.setText(com.zaltatro.common.R.string.kg_longaudio_anchor_create);
        }else{
            //申请入驻
            iconView.setImageResource(R.drawable.cjj);
            labelView.setText(com.zaltatro.common.R.string.kg_longaudio_become_anchor);
        }

        if(!lastMode) {
            StatisticsReporter.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.ANCHOR_ENTRY_EXPOSE)
                    .setSvar1("1")
                    .setSvar2(AnchorUtils.getTextSafe(labelView))
                    .setFo(fragment.getSourcePath()));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Failures in click collection are caught so they can never stop handleClick from
            // running.
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
