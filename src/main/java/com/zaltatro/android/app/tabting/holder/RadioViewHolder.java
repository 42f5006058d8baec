/*
 * Fills a radio/audiobook feed row from a RadioTrack (cover, an optional rounded overlay or
 * subtitle tag, rating index, label, duration, title and a second text line), and on tap sends a
 * statistics event and a click report before opening the album detail. The title shows
 * description, the second line shows coverUrl, the image URL comes from getValue, and getCount is
 * the id passed to navigation. showIndex is read once from config in the constructor, so a later
 * config change affects only holders created afterwards.
 */
package com.zaltatro.android.app.tabting.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.ProgramTagTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioTrack;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RadioViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    private DelegateFragment fragment;

    private ImageView coverView;
    private RoundedImageView roundCoverView;
    private TextView titleView;
    private View divider;
    private TextView subtitleView;
    private LinearLayout tagContainer;
    private ProgramTagTextView tagView;
    private TextView indexView;
    private TextView shadowView;
    private TextView playCountView;

    /**
     * A value of 1 shows the rating index; any other value hides it. Config defaults to 1 when
     * unset.
     */
    private int showIndex = 1;
    private TabModel item;
    private RadioTrack radioItem;

    public RadioViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.fragment = fragment;
        showIndex = ConfigManager.getInstance().getInt(AppConstants.TING_RADIO_SHOW_INDEX, 1);

        coverView = (ImageView) itemView.findViewById(R.id.emo);
        roundCoverView = (RoundedImageView) itemView.findViewById(R.id.gse);
        titleView = (TextView) itemView.findViewById(R.id.ems);
        divider = itemView.findViewById(R.id.a5k);
        subtitleView = (TextView) itemView.findViewById(R.id.jz1);
        tagContainer = (LinearLayout) itemView.findViewById(R.id.jyz);
        tagView = (ProgramTagTextView) itemView.findViewById(R.id.gk6);
        indexView = (TextView) itemView.findViewById(R.id.emt);
        shadowView = (TextView) itemView.findViewById(R.id.emv);
        playCountView = (TextView) itemView.findViewById(R.id.emw);
        // The cover is sized from the screen width at construction only; nothing in this holder
        // recomputes it later.
        resizeCover();
    }

    /**
     * A screen width of 1080 gives a 312 px square. The cast requires the cover's parent to be a
     * RelativeLayout.
     */
    protected void resizeCover() {
        // Cover is 208/720 of the screen width, square
        int size = DisplayUtils.getScreenWidth(fragment.getContext()) * 208 / 720;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        layoutParams.width = layoutParams.height = size;
        coverView.setLayoutParams(layoutParams);
    }

    public void bind(RadioTrack radio, TabModel item, int position) {
        this.radioItem = radio;
        this.item = item;
        // Returning here leaves the previous row content on screen; item is already replaced.
        if (radioItem == null) {
            return;
        }
        indexView.setVisibility(showIndex == 1 ? View.VISIBLE : View.GONE);
        // hasFlag1 on the track's position chooses between the rounded overlay and the subtitle
        // tag, so only one of them shows. In the tag branch the tag text is set even when it ends
        // up hidden.
        if (AudiobookViewUtils.hasFlag1(radioItem.getPosition())) {
            roundCoverView.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.GONE);
        } else {
            roundCoverView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(radioItem.subtitle)) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            // Setting the text on every bind keeps a recycled row from showing another track's
            // subtitle.
            tagView.setText(radioItem.subtitle);
        }
        AudiobookViewUtils.setCountTextFromString(radioItem.getLabel(), shadowView);
        if (showIndex == 1) {
            String text = radioItem.getRatingText();
            indexView.setText(text);
        }
        // The + "" concatenation gives setText a String whatever formatDuration returns.
        playCountView.setText(AudioBookFormatter.formatDuration(radioItem.getDuration()) + "");
        titleView.setText(radioItem.description);
        // The container shows only when coverUrl is non-empty, and the same string is then
        // displayed in subtitleView.
        if (TextUtils.isEmpty(radioItem.coverUrl)) {
            tagContainer.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.VISIBLE);
        }
        subtitleView.setText(radioItem.coverUrl);
        String originalImageUrl = radioItem.getValue();
        // A null source becomes an empty string instead of being passed to buildImageUrl.
        String imageUrl = originalImageUrl == null ? "" :
                DisplayUtils.buildImageUrl(KGCommonApplication.getContext(), originalImageUrl,
                        1, false);
        if (DebugLog.enabled) {
            DebugLog.logDebug("", "===imageurl===>" + imageUrl);
        }
        // Glide.with(fragment) ties the request to the fragment's lifecycle. The same drawable
        // serves as both placeholder and error image.
        com.bumptech.glide.Glide.with(fragment)
                .load(imageUrl)
                .placeholder(R.drawable.f3d)
                .error(R.drawable.f3d)
                .crossFade()
                .into(coverView);
        int shadow = 1;
        // The shadow offset is 0.5dp converted to pixels for the fragment's display, applied on
        // both axes with radius 1.
        int shadowDx = DisplayUtil.dipToPx(fragment.getContext(), 0.5f);
        shadowView.setShadowLayer(shadow, shadowDx, shadowDx, fragment.getContext().getResources().getColor(com.zaltatro.common.R.color.black_20));

    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }

    public void onItemClick(View view) {
        // The statistics event is sent first, and sortTime is overwritten with the track's count
        // before trackClick is called.
        trackExposure();
        if (radioItem != null) {
            item.sortTime = radioItem.getCount();
        }
        TingTrackUtils.trackClick(
                item, "", "");
        AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, radioItem.getCount(), "");
    }

    /**
     * Sends one StatisticsEvent with the item's display mode and the track's count as strings. It
     * dereferences both item and radioItem, so it needs a prior bind with non-null values.
     */
    private void  trackExposure() {
        int dirPosition = item.getDisplayMode();
        StatisticsReporter.report(new StatisticsEvent(
                KGCommonApplication.getContext(), EasyTraceKeys.TING_RADIO_CLICK)
                .setIvar1(dirPosition + "")
                .setIvarr2(radioItem.getCount() + ""));
    }
}
