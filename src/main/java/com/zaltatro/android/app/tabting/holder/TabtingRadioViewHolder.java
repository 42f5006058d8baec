/*
 * Binds one radio track tile in a book-recommendation list and opens its album on tap. The
 * constructor sizes the cover as a square a third of the screen width minus gaps, and repeats that
 * sizing whenever the fragment stack changes. bindItem stores the track and its RadioModel.
 * onItemClick later uses both to report statistics, set the model's sortTime and open the album
 * detail.
 */
package com.zaltatro.android.app.tabting.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.feed.model.RadioModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioTrack;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.uiframe.FragmentStackManager;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 听电台
 */
public class TabtingRadioViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements View.OnClickListener {

    private DelegateFragment fragment;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * Indices below this limit get a bottom title margin when the list has more than three entries
     * or is null.
     */
    private int maxVisibleCount = 3;

    private RadioTrack radioItem;

    private RadioModel tabData;

    private RoundedImageView badgeView;


    public TabtingRadioViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        // The whole item is clickable, and clicks pass through onClick to onItemClick.
        itemView.setOnClickListener(this);
        this.fragment = fragment;

        iconView = itemView.findViewById(R.id.jyc);
        titleView = itemView.findViewById(R.id.jye);
        subtitleView = itemView.findViewById(R.id.jyd);
        badgeView = itemView.findViewById(R.id.gse); //角标
        updateCoverSize();

        // Registered on the shared stack manager for each holder, so the cover is resized whenever
        // the visible fragment changes.
        FragmentStackManager.getInstance().addListener(new FragmentStackView.FragmentStackListener() {
            @Override
            public void onStackChanged(int previous, int current) {
                updateCoverSize();
            }
        });
    }

    /**
     * Three covers and three 16 dp gaps share the screen width: on a 1080 px screen where 16 dp is
     * 48 px, each side is (1080 - 144) / 3 = 312 px. The icon's layout params must be
     * FrameLayout.LayoutParams for the cast to succeed.
     */
    protected void updateCoverSize() {
        int coverWidth = getCoverWidth();
        int gap = DisplayUtils.dp2px(16.0f);
        int newWidth = (coverWidth - gap * 3) / 3;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newWidth;
        iconView.setLayoutParams(layoutParams);
    }

    private int getCoverWidth() {
        int coverWidth = 0;
        // Prefers getScreenSize's width when the fragment has resources and a configuration;
        // otherwise it falls back to getScreenWidth.
        if (fragment.getResources() != null && fragment.getResources().getConfiguration() != null) {
            coverWidth =  DisplayUtils.getScreenSize(fragment.getContext())[0];
        } else {
            coverWidth = DisplayUtils.getScreenWidth(fragment.getContext());
        }
        return coverWidth;
    }

    /**
     * tabModel must be a RadioModel or the cast throws. A null track leaves every view showing its
     * previous content.
     */
    public void bindItem(RadioTrack radioTrack, TabModel tabModel, int index) {
        this.radioItem = radioTrack;
        tabData = (RadioModel) tabModel;
        if (radioItem != null) {
            AudiobookViewUtils.setCountTextFromString(radioItem.getLabel(), subtitleView);
            titleView.setText(radioItem.description);

            //角标
            if (AudiobookViewUtils.hasFlag1(radioTrack.getPosition())) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }

            String url = radioItem.getValue();
            // A null image value is never passed to the resizer, and Glide's placeholder and error
            // drawable cover a failed load.
            if (url == null) {
                url = "";
            } else {
                url = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), url, 3, false);
            }
            com.bumptech.glide.Glide.with(fragment).load(url).placeholder(R.drawable.f3d).error(R.drawable.f3d).crossFade().into(iconView);

            // Offsets the subtitle shadow by half a dp in both directions.
            int margin = DisplayUtil.dip2px(fragment.getContext(), 0.5F);
            subtitleView.setShadowLayer(1.0f, margin, margin, fragment.getContext().getResources().getColor(com.zaltatro.common.R.color.black_20));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.titleView.getLayoutParams();
            // With index 1 and a list of five, the margin is 17 dp; with index 1 and a list of
            // three, or with index 3, it is 0.
            if (index < maxVisibleCount && (tabData.radioList == null || tabData.radioList.size() > 3)) {
                lp.bottomMargin = DisplayUtils.dp2px(17.0f);
            } else {
                lp.bottomMargin = 0;
            }

            this.titleView.setLayoutParams(lp);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
        }
        onItemClick(v);
    }

    public void onItemClick(View v) {
        // reportClick and the navigation call both read radioItem, so a click needs bindItem to
        // have set a track.
        reportClick();
        if (radioItem != null) {
            // The track's count is stored as the model's sortTime before the model is tracked, so
            // the tracked data carries it.
            tabData.sortTime = radioItem.getCount();
        }
        TingTrackUtils.trackClick(tabData, "", "");
        AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, radioItem.getCount(), "");
    }

    private void reportClick() {
        // Reports the model's display mode and the track's count as the two event values.
        int type = tabData.getDisplayMode();
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.TING_RADIO_CLICK).setIvar1(type + "").setIvarr2(radioItem.getCount() + ""));
    }
}
