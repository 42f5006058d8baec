/*
 * Binds one similar-album entry to a recycler row: cover image, name, intro, play and episode
 * counts, and tags. It then turns taps on the row into opening that album plus a click report. The
 * data from the latest bind is kept in a field, so the click handler always acts on whatever the
 * row currently shows. Binding must run before a click can do anything.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.SimilarDataItem;
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.rec.entity.SimilarData;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class SimilarAlbumViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {

    private View container;
    private KGCornerImageView coverImage;
    private TextView albumName;

    private TextView intro;
    private TextView playCount;
    private TextView episodeCount;
    public BookTagMixLayout tagLayout;

    /**
     * Last bound data, shared by bindData and handleItemClick; it stays null until a bind supplies
     * non-null data.
     */
    private SimilarData similarData;

    /**
     * Scopes Glide loads and album launches to this fragment.
     */
    private DelegateFragment fragment;


    @Override
    public void refresh(Object object, int position) {
        // Casts without checking, so any item type other than SimilarDataItem throws
        // ClassCastException here.
        bindData((SimilarDataItem) object, position);
    }

    public SimilarAlbumViewHolder(View root, DelegateFragment fragment) {
        super(root);
        this.fragment = fragment;
        container = root.findViewById(R.id.h09);
        coverImage = root.findViewById(R.id.emo);
        albumName = root.findViewById(R.id.ems);
        intro = root.findViewById(R.id.emt);
        playCount = root.findViewById(R.id.emv);
        episodeCount = root.findViewById(R.id.emw);
        tagLayout = root.findViewById(R.id.gk6);
    }


    public void bindData(SimilarDataItem object, int position) {
        // Calls the base refresh rather than this class's override, which avoids looping back into
        // bindData.
        super.refresh(object, position);

        // The listener is set again on each bind; it reads similarData at tap time, so rebinding a
        // recycled row retargets the click.
        itemView.setOnClickListener(this);

        similarData = object.getData();
        if (similarData != null) {
            AudiobookViewUtils.setCountTextFromString(similarData.getPlay_times(), playCount);
            AudiobookViewUtils.setBookTagLabel(similarData.getSpecial_tag(), tagLayout);
            // The formatted count gets a fixed suffix appended.
            episodeCount.setText(AudioBookFormatter.formatCount(similarData.getAudio_total())+"集");
            albumName.setText(similarData.getAlbum_name());
            String coverLoad = similarData.getSizable_cover();
            // A missing cover becomes an empty string rather than null before it reaches Glide,
            // which then shows the placeholder.
            if (coverLoad == null) {
                coverLoad = "";
            } else {
                coverLoad = DisplayUtils.getSizableImageUrl(KGCommonApplication.getContext(), coverLoad, 3, false);
            }
            com.bumptech.glide.Glide.with(fragment)
                    .load(coverLoad)
                    .placeholder(R.drawable.f3d)
                    .into(coverImage);

            String introTxt = similarData.getValidIntro();
            // Null and empty intros both hide the view (GONE), so the row collapses instead of
            // leaving a blank line.
            if (TextUtils.isEmpty(introTxt)) {
                intro.setVisibility(View.GONE);
            } else {
                intro.setVisibility(View.VISIBLE);
                intro.setText(introTxt);
            }

        }


    }

    public boolean isVisibleOnScreen() {
        return ExposeHelper.isViewPartiallyVisible(itemView,true);
    }

    public void handleItemClick(View v) {
        // Ignores taps on rows bound to an item without data.
        if (similarData == null) {
            return;
        }
        AlbumLauncher.openSimilarAlbum(fragment, similarData);

        // Reports the album id as a string plus a fixed path prefix followed by the album name.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AUDIOBOOK_SIMILAR_ALBUM_CLICK)
                .setIvar1(""+similarData.getAlbum_id())
                .setFo("/有声电台/相似tab/相似电台/"+similarData.getAlbum_name()));
    }

    @Override
    public void onClick(View v) {
        // Recording runs before navigation, and any failure is swallowed so that handleItemClick
        // still runs.
        try {
            DataCollector.getInstance().record(v);
        } catch (Throwable th) {
            // data collection must not break click handling
        }
        handleItemClick(v);
    }
}
