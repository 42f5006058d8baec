/*
 * Shows one recommended album in a recycler row (name, play count, tag mark and cover) and opens
 * that album's detail page when the row is tapped, also reporting a click statistic. Binding and
 * clicking are linked through the root view's tag. bindData stores the album bean there, and the
 * click path (onClick, then trackClick, then onItemClick) reads it back. A click therefore acts on
 * whatever album the row was last bound with. The base class's bind entry point reaches bindData
 * by casting its item to MineRadioItem.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class AlbumRecommendViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements
        View.OnClickListener {

    public ImageView coverImage;
    public TextView titleText;
    public TextView playCountText;
    /**
     * Host fragment; it supplies both the navigation target and the prefix of the source path
     * passed to the album page.
     */
    private DelegateFragment fragment;
    private Context context;
    private View rootView;
    private BookTagMixLayout tagLayout;

    public AlbumRecommendViewHolder(View rootView, DelegateFragment frag) {
        super(rootView);
        // The row's own context is the one Glide binds the cover request to.
        this.context = rootView.getContext();
        this.rootView = rootView;
        this.fragment = frag;
        this.coverImage = (ImageView) rootView.findViewById(R.id.ao8);
        this.titleText = (TextView) rootView.findViewById(R.id.aov);
        this.playCountText = (TextView) rootView.findViewById(R.id.ckj);
        tagLayout = rootView.findViewById(R.id.gk6);
    }

    /**
     * super.bind runs first. If item.data is null, no text, cover or tag mark is rebound, the view
     * tag is cleared, and the click listener is set.
     */
    public void bindData(MineRadioItem item, int position) {
        super.bind(item, position);
        AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean album =
                (AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean) item.data;
        // onItemClick reads the album back from this tag, so the tag must hold an
        // AlbumRecommendBean or null.
        rootView.setTag(album);
        if (album != null) {
            titleText.setText(album.getAlbum_name());
            AudiobookViewUtils.setCountTextFromString(album.getPlay_times(), playCountText);
            AudiobookViewUtils.setBookTagMark(album.getSpecial_tag(), tagLayout);

            // A non-null cover URL is passed through DisplayUtils.getSizedImageUrl with the
            // application context before loading, and a null one is replaced rather than passed
            // on.
            String cover = album.getSizable_cover();
            if (cover == null) {
                cover = "";
            } else {
                cover = DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), cover,
                        2, false);
            }
            // The default playlist icon shows while the request is pending.
            com.bumptech.glide.Glide.with(context).load(cover)
                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                    .into(coverImage);
        }

        // The listener is attached on every bind, even when the album is null; in that case
        // onItemClick finds a null tag and returns without acting.
        rootView.setOnClickListener(this);
    }

    public void onItemClick(View v) {
        AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean album =
                (AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean) v.getTag();
        if (album == null) {
            return;
        }
        // The source path is the fragment's own path with the recommendation label appended, so
        // fragment must be non-null here.
        AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, album.getAlbum_id(),
                fragment.getSourcePath() + "推荐的电台");
        // The click trace carries the album id as a string and the same label as the source path.
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.CLICK_RADIO_ITEM);
        task.setSvar1(album.getAlbum_id() + "");
        task.setFt("推荐的电台");
        StatisticsReporter.report(task);
    }

    @Override
    public void onClick(View v) {
        // Any error from click tracking is swallowed so it cannot stop the navigation that
        // follows.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }

        onItemClick(v);
    }

    /**
     * The adapter calls this; items that are not MineRadioItem fail the cast with
     * ClassCastException.
     */
    @Override
    public void bind(Object item, int position) {
        bindData((MineRadioItem) item, position);
    }
}
