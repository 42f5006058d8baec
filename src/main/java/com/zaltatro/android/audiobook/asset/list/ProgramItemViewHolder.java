/*
 * Binds one recently played program row from a ChannelListItem, whose header SongItem2 supplies
 * the cover, title, subtitle, tag mark and a played percentage. Row clicks are recorded and then
 * dispatched by view id. One id saves the SongItem2 held in the view's tag as a local program,
 * asking for login first. Another reloads audio on the recent-play screen and sends a statistics
 * event. The base class's refresh is routed to bindData, which calls the base refresh first.
 */
package com.zaltatro.android.audiobook.asset.list;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.AudioBookBaseHolder;
import com.zaltatro.android.audiobook.asset.MineRecentPlayFragment;
import com.zaltatro.android.audiobook.asset.ProgramTabPaths;
import com.zaltatro.android.audiobook.asset.main.ChannelListItem;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.playlist.multiselect.AudioBookUtils;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class ProgramItemViewHolder extends AudioBookBaseHolder {

    public KGCornerImageView coverImage;
    public TextView titleView;
    public TextView subtitleView;
    public TextView progressView;
    private BookTagMixLayout tagLayout;
    public View favoriteView;
    /**
     * Header of the last bound item, read later by reportClick.
     */
    private SongItem2 item;

    @Override
    public void refresh(RadioItem data, int position) {
        // Routes the adapter's refresh call here; bindData calls super.refresh rather than
        // refresh, which would loop back into this method.
        bindData(data, position);
    }

    public ProgramItemViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        bindViews();
    }

    private void bindViews() {
        coverImage = (KGCornerImageView) findViewById(R.id.gpl);
        titleView = (TextView) findViewById(R.id.gpm);
        subtitleView = (TextView) findViewById(R.id.hl3);
        progressView = (TextView) findViewById(R.id.hl4);
        favoriteView = findViewById(R.id.a5k);
        tagLayout = (BookTagMixLayout) findViewById(R.id.gk6);
    }

    public void bindData(RadioItem data, int position) {
        super.refresh(data, position);
        // Because of this cast, every item bound here must be a ChannelListItem or null.
        ChannelListItem radio = (ChannelListItem) data;
        if (radio != null) {
            item = radio.getHeader();

            // The cover URL is taken from getAuthor.
            String cover = DisplayUtils.getSizedImageUrl(fragment.getContext(),
                    item.getAuthor(), 2, false);
            com.bumptech.glide.Glide.with(fragment)
                    .load(cover)
                    .placeholder(R.drawable.f3d)
                    .into(coverImage);

            titleView.setText(item.getTitle());
            subtitleView.setText(item.getPath());
            long played = item.getDelay();
            AudiobookViewUtils.setBookTagMark(item.getVersion(), tagLayout);
            progressView.setVisibility(View.VISIBLE);

            // The percentage uses integer division, so 30 of 120 gives 25. A buffer size of zero
            // or less shows zero without dividing.
            String progress = item.getBufferSize() > 0 ? "\u5df2\u64ad" + (played * 100L / item.getBufferSize()) + "%" : "\u5df2\u64ad0%";
            progressView.setText(progress);
        }

        itemView.setOnClickListener(this);
    }

    public void handleClick(View view) {
        // Runs the base click handling first, then the action for this view's id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.l_:
                onCollectClicked(view);
                break;
            case R.id.iw_:
                reportClick(view);
                break;
            default:
        }
    }

    protected void onCollectClicked(View view) {
        // Without a login, the login screen opens and nothing is saved.
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), 0, "\u6536\u85cf");
            return;
        }
        Object tag = view.getTag();
        // The program to save comes from the clicked view's tag, which must hold a SongItem2, not
        // from the bound item.
        SongItem2 songItem2 = (SongItem2) tag;
        AudioBookUtils.saveAsLocalProgram(songItem2);
    }

    private void reportClick(View view) {
        if (item == null) {
            return;
        }
        // Only the recent-play screen gets the reload; the statistics event is sent from any
        // fragment.
        if (fragment instanceof MineRecentPlayFragment) {
            if (item != null) {
                ((MineRecentPlayFragment) fragment).loadAudios(item);
            }
        }
        StatisticsReporter.send(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.RECENT_PLAY_ITEM_CLICK)
                .setSvar1(String.valueOf(item.getMode()))
                .setSvar2(ProgramTabPaths.getTabTitle())
                .setFo(fragment.getSourcePath()));
    }

    @Override
    public void onClick(View v) {

        try {
            // Tracking failures are swallowed so that the click is still handled.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }
}
