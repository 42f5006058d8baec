/*
 * Renders a search banner for a radio channel and lets a tap start, pause or resume that channel.
 * Binding fills in the title, a formatted number parsed from the channel key, the cover art and a
 * play icon. updatePlayIcon runs again whenever the registered receiver sees a play-state,
 * play-error or play-data-init broadcast. A tap that does not toggle the current channel passes
 * network checks and reaches playChannel, which asks the RadioSongLoader for songs. The loader's
 * completion callback builds a Channel if none came back and hands the channel and songs to the
 * playback service, while the receiver stays registered only between attach and detach.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RowRadioBannerItemView extends RowBannerItemView<SongInfo3> {
    /**
     * Created once in the constructor, so the same instance is registered on attach and
     * unregistered on detach; it only refreshes the play icon.
     */
    private BroadcastReceiver playStateReceiver;
    /**
     * Loads the channel's songs; only the radio-completion callback acts, and the other two
     * callbacks are empty.
     */
    private RadioSongLoader radioSongLoader;

    public RowRadioBannerItemView(Context context, SearchMainFragment searchMainFragment, SearchPageContract searchPageContract, SongInfo3 songInfo3, int index) {
        super(context, searchMainFragment, searchPageContract, songInfo3, index);
        this.playStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Only the three actions added in onAttachedToWindow trigger a refresh; any other
                // action is ignored.
                if ("com.zaltatro.android.music.playstatechanged".equals(intent.getAction()) || "com.zaltatro.android.music.playerror".equals(intent.getAction()) || "android.kugou.fm.playdata.complete.init".equals(intent.getAction())) {
                    RowRadioBannerItemView.this.updatePlayIcon();
                }
            }
        };
        this.radioSongLoader = new RadioSongLoader(this.fragment, new RadioSongLoader.RadioSongLoadListener() {
            @Override
            public void onGetSongDataComplete(KGSong[] songs) {
            }

            @Override
            public void onGetSongDataProgress(KGSong[] songs, long position, int index) {
            }

            @Override
            public void onGetRadioSongDataComplete(KGSong[] songs, int categoryId, int sourceType, Channel channel) {
                // When the loader supplies no channel, one is rebuilt from the category id and
                // source type. Its name comes from the first entry of a fresh FM list fetch, and
                // if that fetch fails or returns no items the name stays unset.
                if (channel == null) {
                    channel = new Channel();
                    channel.setCategoryId(categoryId);
                    channel.setSourceType(sourceType);
                    FmListLoader.FmListResult fetchFmList = new FmListLoader(RowRadioBannerItemView.this.fragment.getActivity()).fetchFmList(categoryId, sourceType);
                    if (fetchFmList != null && fetchFmList.isSuccess() && fetchFmList.items.size() > 0) {
                        channel.setChannelName(fetchFmList.items.get(0).fmName);
                    }
                }
                // Playback is attributed to this page: the initiator path is the fragment's page
                // path with ",90" appended.
                Initiator initiator = Initiator.create(RowRadioBannerItemView.this.fragment.getPageKey()).withPath(RowRadioBannerItemView.this.fragment.getPagePath() + ",90");
                // The channel is registered with the service before its songs are queued from
                // index 0.
                PlaybackServiceUtil.startChannel(channel, initiator);
                PlaybackServiceUtil.playChannelSongs(RowRadioBannerItemView.this.fragment.getContext(), songs, 0, categoryId, -4L, initiator, RowRadioBannerItemView.this.fragment.getContext().getMusicFeesDelegate());
                // Only a debug log runs on the UI thread once playback has been requested.
                RowRadioBannerItemView.this.fragment.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugLog.isDebug) {
                            DebugLog.d("RadioBanner", "begion play");
                        }
                    }
                });
            }
        }, this.fragment.getSourcePath());
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder userFollowViewHolder) {
        // In the image layout, followText takes the title, nameText the number from the channel
        // key, coverIcon the play icon and avatarImage the cover art.
        bindRadioViews(userFollowViewHolder.followText, userFollowViewHolder.nameText, userFollowViewHolder.coverIcon, userFollowViewHolder.avatarImage, userFollowViewHolder.tagIcon);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder userRankViewHolder) {
        bindRadioViews(userRankViewHolder.followText, userRankViewHolder.nameText, userRankViewHolder.coverIcon, userRankViewHolder.avatarImage, userRankViewHolder.tagIcon);
        // Must run after binding, because it reads the title text that bindRadioViews has just
        // set.
        setTitleLines(userRankViewHolder.followText, userRankViewHolder.followText.getText().toString(), userRankViewHolder.nameText);
    }

    private void bindRadioViews(TextView titleView, TextView countView, ImageView playIconView, ImageView coverView, ImageView tagIconView) {
        // Cover art loads from the URL that BannerUtils.getSubtitle returns, with a per-item
        // placeholder shown until it arrives.
        Glide.with(getContext()).load(BannerUtils.getSubtitle(getContext(), this.item)).placeholder(BannerUtils.getBannerIconRes(this.item)).into(coverView);
        // A channel with no key shows 0.
        int parseChannelId = parseChannelId(this.item.getChannel());
        playIconView.setVisibility(View.VISIBLE);
        countView.setText(StringUtils.formatCount(parseChannelId));
        tagIconView.setVisibility(View.VISIBLE);
        // A null or empty name becomes an empty string, so the title is the category label plus
        // the literal suffix and never contains the text "null".
        titleView.setText(BannerUtils.getCategoryLabel(this.item) + (TextUtils.isEmpty(this.item.getName()) ? "" : this.item.getName()) + "电台");
        // Matches the icon to current playback at bind time; later changes arrive through the
        // receiver.
        updatePlayIcon();
    }

    private void updatePlayIcon() {
        ImageView imageView;
        // Only countersign and album types have a play icon to update; any other type returns with
        // nothing changed.
        if (isTypeCountersign()) {
            imageView = this.textHolder.coverIcon;
        } else if (!isTypeAlbum()) {
            return;
        } else {
            imageView = this.imageHolder.coverIcon;
        }
        // c2a is shown only when channel music is active, both channels are non-null, category id
        // and source type both match, the service is initialized and isPlaying is true; every
        // other path sets c2b. For example, a current channel of category 12, source 2 against an
        // item of category 12, source 2 gives c2a while playing and c2b while paused.
        if (PlaybackServiceUtil.isPlayChannelMusic()) {
            Channel currentPlayChannel = PlaybackServiceUtil.getCurrentPlayChannel();
            if (currentPlayChannel == null || this.item.getChannel() == null) {
                imageView.setImageResource(R.drawable.c2b);
            } else if (currentPlayChannel.getCategoryId() == this.item.getChannel().getCategoryId() && currentPlayChannel.getSourceType() == this.item.getChannel().getSourceType()) {
                if (!PlaybackServiceUtil.isInitialized()) {
                    imageView.setImageResource(R.drawable.c2b);
                } else if (PlaybackServiceUtil.isPlaying()) {
                    imageView.setImageResource(R.drawable.c2a);
                } else {
                    imageView.setImageResource(R.drawable.c2b);
                }
            } else {
                imageView.setImageResource(R.drawable.c2b);
            }
        } else {
            imageView.setImageResource(R.drawable.c2b);
        }
    }

    @Override
    protected void reportBannerClick() {
        // Logs the play action under the item name before the generic banner click report.
        reportPlayAction(this.item.getName());
        SearchReportHelper.reportClick(this.delegate, EasyTraceKeys.BANNER_CLICK, getBannerClickDescStr(), this.fragment.searchText, this.fragment.getSearchKeyword(), getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        // Toggle playback when this banner's channel is the one already playing
        if (PlaybackServiceUtil.isPlayChannelMusic()) {
            // A match needs both source type and category id to be equal. A match only pauses or
            // resumes and then returns, so no songs are reloaded.
            Channel currentPlayChannel = PlaybackServiceUtil.getCurrentPlayChannel();
            if (currentPlayChannel != null && currentPlayChannel.getSourceType() == this.item.getChannel().getSourceType() && currentPlayChannel.getCategoryId() == this.item.getChannel().getCategoryId()) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(55);
                    return;
                } else {
                    PlaybackServiceUtil.play();
                    return;
                }
            }
        }
        // The checks run in order: app offline mode shows the no-network dialog, no connection
        // shows a toast, a non-mobile connection plays at once, and a mobile connection asks for
        // confirmation first.
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNoNetworkDialog(this.fragment.getActivity());
        } else if (!DisplayUtils.isNetworkConnected(this.fragment.getContext())) {
            KGApplication.showMsg(this.fragment.getContext().getString(R.string.c2a));
        } else if (!DisplayUtils.isMobileNetwork(this.fragment.getContext())) {
            playChannel(this.item.getChannel());
        } else {
            DisplayUtils.showDialog(this.fragment.getContext(), "继续播放", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Errors from click tracking are swallowed so they cannot stop playback from
                    // starting.
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignored) {
                    }
                    continuePlay(view);
                }

                public void continuePlay(View view) {
                    RowRadioBannerItemView rowRadioBannerItemView = RowRadioBannerItemView.this;
                    rowRadioBannerItemView.playChannel(rowRadioBannerItemView.item.getChannel());
                }
            });
        }
    }

    private int parseChannelId(Channel channel) {
        // A null or empty key yields 0; otherwise the key must be a decimal integer string, since
        // Integer.valueOf throws on anything else.
        if (!TextUtils.isEmpty(channel.getKey())) {
            return Integer.valueOf(channel.getKey()).intValue();
        }
        return 0;
    }

    private void playChannel(Channel channel) {
        // A null channel is ignored, and with no network the error tip with code 1010 is shown and
        // nothing is loaded.
        if (channel == null) {
            return;
        }
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showErrorTip(1010);
            return;
        }
        // The source path is the fragment's source path, a slash, then the search source and the
        // item name joined with no separator.
        this.radioSongLoader.setSourcePath(this.fragment.getSourcePath() + "/" + getSearchSource() + this.item.getName());
        this.radioSongLoader.setSource(channel.getChannelName());
        // Requests songs for the channel's category and source type; the result comes back through
        // onGetRadioSongDataComplete in the constructor's listener.
        this.radioSongLoader.loadSongs(null, channel.getCategoryId(), channel.getSourceType(), 5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        intentFilter.addAction("com.zaltatro.android.music.playerror");
        intentFilter.addAction("android.kugou.fm.playdata.complete.init");
        // Paired with the unregister in onDetachedFromWindow, so icon refreshes happen only while
        // the view is attached.
        BroadcastHelper.register(this.playStateReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregister(this.playStateReceiver);
    }

    @Override
    public String getBannerClickDescStr() {
        // Click and exposure reports share one text: the item type label, a colon, then the
        // sanitized item name.
        return ItemTypeLabel.describe(this.item) + ":" + sanitizeDesc(this.item.getName());
    }

    @Override
    public String getBannerExposeDescStr() {
        return ItemTypeLabel.describe(this.item) + ":" + sanitizeDesc(this.item.getName());
    }
}
