/*
 * Shows a list of radio channels, plays a channel when a row or one of its child channels is
 * tapped, and marks each row with a play state stored as a rank string on the Channel itself.
 * setChannels splits the incoming list into top-level channels, which become rows, and child
 * channels, whose extra field holds a parent category id and which appear in an expandable
 * horizontal list under a parent row of source type 2. Taps pass through network checks into
 * ChannelPlayHelper, whose onSongsLoaded callback hands the songs to the playback service and
 * resumes at the last song heard in that channel. refreshPlayState copies playback state into
 * fields that the row holders read while binding and then rebinds all rows, so it needs to run
 * after clickedChannel, pendingChannel or expandedChannel change for the rows to show it.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.AudioBookBaseHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.HorizontalListView;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.playlist.HistoryProgramFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.netmusic.radio.util.RadioStatistics;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.queue.QueueCacheManager;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.FrameAnimationView;
import com.zaltatro.common.widget.SkinBaseImageButton;
import com.zaltatro.common.widget.pressedLayout.KGRressedBlackTransLinearLayout;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelListAdapter2 extends RadioListAdapter implements ChannelPlayHelper.PlayCallback {
    /**
     * Gates every play attempt through canEditChannel and is told through onSelectionChanged once
     * adapter-started songs reach the player.
     */
    private HistoryProgramFragment.ChannelCallback playCallback;
    private List<Channel> channelList;
    private List<Channel> filteredChannels;
    /**
     * Cache from a parent category id to its child channels, filled lazily in bindChannel from
     * seenChannels; playChannel reads it to decide whether a tap expands the row, so a parent row
     * bound at least once is needed before a tap can expand it.
     */
    private HashMap<Integer, ArrayList<Channel>> childChannelsMap;
    /**
     * Row most recently tapped; while useSelectedChannel is set, only the row matching it by
     * category id and source type gets rank "1".
     */
    private Channel clickedChannel;
    private String currentDisplayName;
    private String sourceTag;
    private boolean isMyStation;
    private Channel currentPlayChannel;
    private boolean isPlaying;
    private boolean isMyMusicLoaded;
    private boolean isPlayingChannelMusic;
    private boolean isUsingAudioPlayer;
    /**
     * True when the playing channel and clickedChannel differ (unless both are special channels);
     * row state then follows the tap instead of the playback service.
     */
    private boolean useSelectedChannel;
    /**
     * The one parent row whose child list is shown, matched by category id and source type; null
     * means every row is collapsed.
     */
    private Channel expandedChannel;
    /**
     * Child channels (non-empty extra other than "0") gathered by filterChannels, with at most one
     * entry per category id and source type pair.
     */
    private ArrayList<Channel> seenChannels;
    /**
     * True unless pendingChannel and the playing channel share both category id and source type,
     * including when either is null.
     */
    private boolean pendingDiffers;
    /**
     * Child channel picked from an expanded row's horizontal list; playItem clears it when a whole
     * row is tapped.
     */
    private Channel pendingChannel;
    /**
     * Song name last heard in each channel, keyed by category id, so that replaying the channel
     * starts from that song.
     */
    private SparseArray<String> lastSongNameByChannel;
    private ChannelPlayHelper channelPlayer;
    private List<Object> pendingItems;

    public Channel getCurrentPlayChannel() {
        return currentPlayChannel;
    }

    public Channel getPendingChannel() {
        return pendingChannel;
    }

    public void setClickedChannel(Channel channel) {
        clickedChannel = channel;
    }

    public void setPendingChannel(Channel channel) {
        pendingChannel = channel;
    }

    public boolean isPendingDiffers() {
        return pendingDiffers;
    }

    public boolean isPlayingChannelMusic() {
        return isPlayingChannelMusic;
    }

    public boolean isUsingAudioPlayer() {
        return isUsingAudioPlayer;
    }

    /**
     * Saves the current song of the playing channel so it can be resumed, snapshots the play
     * queue, then plays the tapped row after the offline, network and mobile-data checks; the
     * dialog path continues without storing the channel key in UserPrefs.
     */
    public void playItem(final int index) {
        // The song is only recorded when its name matches one of the channel's own songs; the
        // first match wins and is stored under the channel's category id.
        if (isPlayingChannelMusic && currentPlayChannel != null) {
            KGSong currentSong = PlaybackServiceUtil.getCurKGSong();
            if (currentSong != null && CollectionUtils.isNotEmpty(currentPlayChannel.getSongs())) {
                for (KGSong song : currentPlayChannel.getSongs()) {
                    if (TextUtils.equals(currentSong.getSongName(), song.getSongName())) {
                        lastSongNameByChannel.put(currentPlayChannel.getCategoryId(), song.getSongName());
                        break;
                    }
                }
            }
        }

        KGMusicWrapper[] queue = PlaybackServiceUtil.getQueueWrapper();
        QueueCacheManager.getInstance().updateQueue(queue);

        ChannelListItem item = (ChannelListItem) getItem(index);
        if (item == null) {
            return;
        }
        Channel channel = item.getChannel();
        if (channel == null) {
            return;
        }

        // Recorded before the network checks, so a blocked tap still counts as the clicked row at
        // the next refreshPlayState.
        clickedChannel = channel;
        pendingChannel = null;

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(fragment.getActivity());
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(context)) {
            KGApplication.showMsg(context.getString(R.string.c2a));
            return;
        }
        if (DisplayUtils.needMobileNetworkConfirm(context)) {
            // Playback waits for the user to confirm mobile data use; the listener runs
            // playChannel only on click.
            DisplayUtils.showTrafficConfirmDialog(context, "继续播放", new View.OnClickListener() {
                public void continuePlay(View v) {
                    playChannel(channel, index);
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Click tracking failures are swallowed so they cannot stop playback.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    continuePlay(v);
                }
            });
            return;
        }

        // Remembers this channel's key so bindChannel can expand its row again on later binds.
        UserPrefs.setKey10083Value(buildChannelKey(channel));
        playChannel(channel, index);
    }

    /**
     * Toggles the row's expansion and then, if the callback allows it, marks the channel rank "1"
     * and asks ChannelPlayHelper for up to 100 songs with this adapter as callback.
     */
    private void playChannel(Channel channel, int index) {
        if (channel == null) {
            return;
        }
        if (!NetworkChecker.isAllowed()) {
            NetworkChecker.showBlockedTip(1010);
            return;
        }
        // A row can only expand when it is cached with a non-empty child list, is not currently
        // rank "2" and has source type 2; in every other case any expansion is cleared.
        if (!childChannelsMap.containsKey(channel.getCategoryId())
                || childChannelsMap.get(channel.getCategoryId()) == null
                || childChannelsMap.get(channel.getCategoryId()).size() <= 0
                || "2".equals(channel.getRank())
                || channel.getSourceType() != 2) {
            expandedChannel = null;
        } else if (expandedChannel == null || expandedChannel.getSourceType() != channel.getSourceType()
                || expandedChannel.getCategoryId() != channel.getCategoryId()) {
            expandedChannel = channel;
        } else {
            expandedChannel = null;
        }
        if (playCallback.canEditChannel(channel)) {
            // Rank "1" is set before loading so the rebind in refreshPlayState shows this row's
            // pause layout until playback reports a real state.
            channel.setRank("1");
            refreshPlayState();
            String displayName = buildPlaySource(channel);
            channelPlayer.setDefaultName(displayName);
            channelPlayer.setChannel(channel);
            channelPlayer.play(null, channel.getCategoryId(), channel.getSourceType(), 100, this);
        }
    }

    /**
     * The player helper is built with this adapter as its callback and the given tag; context and
     * inflater are taken from the fragment for later view and string work.
     */
    public ChannelListAdapter2(DelegateFragment delegateFragment, boolean myStation,
                               String tag, HistoryProgramFragment.ChannelCallback channelCallback) {
        super(delegateFragment);
        channelList = new ArrayList();
        filteredChannels = new ArrayList();
        childChannelsMap = new HashMap();
        useSelectedChannel = false;
        seenChannels = new ArrayList();
        pendingDiffers = false;
        isPlayingChannelMusic = false;
        isUsingAudioPlayer = false;
        isMyMusicLoaded = false;
        isPlaying = false;
        lastSongNameByChannel = new SparseArray();
        pendingItems = new ArrayList();
        fragment = delegateFragment;
        playCallback = channelCallback;
        sourceTag = tag;
        isMyStation = myStation;
        context = delegateFragment.getContext();
        channelPlayer = new ChannelPlayHelper(delegateFragment, this, sourceTag);
        layoutInflater = delegateFragment.getLayoutInflater(null);
    }

    /**
     * Prefix of the play source path attached to songs, chosen by whether the list belongs to the
     * user's own station page.
     */
    private String getStationPath() {
        if (isMyStation) {
            return "/有声电台/我的电台/音乐电台";
        } else {
            return "/最近播放/音乐电台";
        }
    }

    /**
     * Sets author and rank on the channel in the given list that matches the service's playing
     * channel, so freshly built rows start with the right state; nothing changes unless the
     * service has a play position, is playing channel music and uses the audio player.
     */
    private void updatePlayingState(List<Channel> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        String authorName = PlaybackServiceUtil.getDisplayName();
        if (PlaybackServiceUtil.getPlayPos() == -1
                || !PlaybackServiceUtil.isPlayChannelMusic()) {
            return;
        }
        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
        if (channel == null) {
            return;
        }
        for (Channel pendingChannel : list) {
            if (pendingChannel != null && channel.getCategoryId() == pendingChannel.getCategoryId()
                    && channel.getSourceType() == pendingChannel.getSourceType()
                    && PlaybackServiceUtil.isCurrentUseAudioPlayer()) {
                // When the display name read first is empty, it is read once more from the
                // service.
                if (TextUtils.isEmpty(authorName)) {
                    pendingChannel.setAuthor(PlaybackServiceUtil.getDisplayName());
                } else {
                    pendingChannel.setAuthor(authorName);
                }
                // Rank "3" covers both a player that is not initialized and one that is paused,
                // and rank "2" means it is playing.
                if (!PlaybackServiceUtil.isInitialized()) {
                    pendingChannel.setRank("3");
                } else if (PlaybackServiceUtil.isPlaying()) {
                    pendingChannel.setRank("2");
                } else {
                    pendingChannel.setRank("3");
                }
            }
        }
    }

    public List<Channel> getFilteredChannels() {
        return filteredChannels;
    }

    /**
     * Returns the top-level channels (extra empty or "0") and moves the rest into seenChannels
     * without duplicates; e.g. [A extra "", B extra "12", C extra "12" with B's ids] gives [A] and
     * adds only B to seenChannels.
     */
    private List<Channel> filterChannels(List<Channel> list) {
        // The same list object is cleared and refilled, so a list obtained earlier from
        // getFilteredChannels changes with each call.
        filteredChannels.clear();
        if (list != null && list.size() > 0) {
            for (Channel channel : list) {
                if (TextUtils.isEmpty(channel.getExtra())
                        || "0".equals(channel.getExtra())) {
                    filteredChannels.add(channel);
                } else {
                    boolean isDuplicate = false;
                    for (Channel seen : seenChannels) {
                        if (seen != null && seen.getCategoryId() == channel.getCategoryId()
                                && seen.getSourceType() == channel.getSourceType()) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        seenChannels.add(channel);
                    }
                }
            }
        }
        return filteredChannels;
    }

    public ArrayList<Channel> getSeenChannels() {
        return seenChannels;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 50) {
            // This inflate passes no parent, unlike the two types below.
            return new ChannelItemHolder(layoutInflater.inflate(R.layout.b3y, null), fragment);
        } else if (viewType == 100) {
            return new CheckableChannelHolder(layoutInflater.inflate(R.layout.b47,
                    parent, false), fragment);
        } else if (viewType == 200) {
            return new PlaylistItemHolder(layoutInflater.inflate(R.layout.b41,
                    parent, false), fragment);
        } else {
            return super.onMakeViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemType(int position) {
        if (getItem(position) != null) {
            if (getItem(position) instanceof ChannelListItem) {
                ChannelListItem item = (ChannelListItem) getItem(position);
                if (item != null && item.getChannel() != null) {
                    Channel channel = item.getChannel();
                    if ("跑步电台".equals(channel.getChannelTag())) {
                        item.setViewType(100);
                    }
                    if (channel.getSortIndex() == -100002) {
                        item.setViewType(200);
                    }
                }
            }
            return getItem(position).getViewType();
        }
        return super.getItemType(position);
    }

    /**
     * Special means source type 9, or source type 0 with empty detail text and the fixed
     * guess-you-like name; a null channel is never special.
     */
    private boolean isSpecialChannel(Channel channel) {
        if (channel == null) {
            return false;
        }
        boolean isGuessYouLike = false;
        boolean isSourceTypeNine = channel.getSourceType() == 9;
        if (channel.getSourceType() == 0
                && StringUtils.isEmpty(channel.getDetailText())) {
            if (channel.getChannelName() != null
                    && channel.getChannelName().equals("猜你喜欢")) {
                isGuessYouLike = true;
            }
        }
        if (isSourceTypeNine || isGuessYouLike) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes every playback flag from the service, recomputes useSelectedChannel and
     * pendingDiffers, then rebinds all rows, which reapply ranks through updateChannelState.
     */
    public void refreshPlayState() {
        currentPlayChannel = PlaybackServiceUtil.getCurrentPlayChannel();
        currentDisplayName = PlaybackServiceUtil.getDisplayName();
        isPlaying = PlaybackServiceUtil.isPlaying();
        isPlayingChannelMusic = PlaybackServiceUtil.isPlayChannelMusic();
        isUsingAudioPlayer = PlaybackServiceUtil.isCurrentUseAudioPlayer();
        isMyMusicLoaded = MyMusicHelper.isMyMusicActive();
        // Example: playing source 9 category 5 and clicked source 9 category 7 differ, yet both
        // are special, so useSelectedChannel is false and rows follow the playing channel; with
        // clickedChannel null the flag is true because null is never special.
        if ((currentPlayChannel == null || clickedChannel == null
                || currentPlayChannel.getSourceType() != clickedChannel.getSourceType()
                || currentPlayChannel.getCategoryId() != clickedChannel.getCategoryId())
                && (!isSpecialChannel(currentPlayChannel) || !isSpecialChannel(clickedChannel))) {
            useSelectedChannel = true;
        } else {
            useSelectedChannel = false;
        }
        if (currentPlayChannel == null || pendingChannel == null
                || currentPlayChannel.getCategoryId() != pendingChannel.getCategoryId()
                || currentPlayChannel.getSourceType() != pendingChannel.getSourceType()) {
            pendingDiffers = true;
        } else {
            pendingDiffers = false;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void onSongsLoaded(KGSong[] songs, int categoryId, int sourceType, Channel channel) {
        if (channel == null) {
            // The name is fetched synchronously from the FM list loader, using the first result
            // item, when the callback gave no channel.
            channel = new Channel();
            channel.setCategoryId(categoryId);
            channel.setSourceType(sourceType);
            FmListLoader.FmListResult result = new FmListLoader(context)
                    .fetchFmList(categoryId, sourceType);
            if (result != null && result.isSuccess()
                    && result.items.size() > 0) {
                channel.setChannelName(result.items.get(0).fmName);
            }
        }
        int playPos = 0;
        // An empty default means no saved song and the loop leaves playPos at 0.
        String lastName = lastSongNameByChannel.get(channel.getCategoryId(), "");
        // Stops at the first song whose name equals the saved one; e.g. saved "B" with songs [A,
        // B, C] gives playPos 1, and song C is not tagged in that pass.
        for (int i = 0; i < songs.length; i++) {
            int j = i;
            KGSong song = songs[i];
            if (song != null) {
                song.setPlaySource(buildPlaySource(channel));
                if (!TextUtils.isEmpty(lastName)
                        && TextUtils.equals(song.getSongName(), lastName)) {
                    playPos = j;
                    break;
                }
            }
        }

        // The same tracing initiator is passed to both calls so the channel and its songs are
        // attributed to this page.
        Initiator tracing = Initiator.create(fragment.getPageKey());
        PlaybackServiceUtil.setPlayChannel(channel, tracing);
        long type = -4L;
        PlaybackServiceUtil.playChannelSongs(
                context, songs, playPos, categoryId, type, tracing,
                fragment.getContext().getMusicFeesDelegate());
        playCallback.onSelectionChanged();
    }

    /**
     * Builds station path, channel tag and channel name joined by slashes; Java string
     * concatenation writes a null tag or name as the text null.
     */
    private String buildPlaySource(Channel channel) {
        if (channel == null) {
            return "";
        }
        return getStationPath() + "/" + channel.getChannelTag() + "/" + channel.getChannelName();
    }

    /**
     * Source type digits followed by category id digits, e.g. source 2 and category 35 give "235";
     * this key is compared with the stored UserPrefs value in bindChannel.
     */
    private String buildChannelKey(Channel channel) {
        if (channel == null) {
            return "";
        }
        return String.valueOf(channel.getSourceType()) + String.valueOf(channel.getCategoryId());
    }

    /**
     * Screens wider than 1080 pixels show four children per row, others three, so exactly 1080
     * gives 3.
     */
    private int getSpanCount() {
        return DisplayUtils.getScreenWidth(context) > 1080 ? 4 : 3;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    /**
     * Replaces the whole list: channelList keeps the raw input, seenChannels is cleared before
     * filtering so children are regathered, and only top-level channels become rows in extraList
     * before refreshList runs.
     */
    public void setChannels(List<Channel> channels) {
        extraList.clear();
        channelList.clear();
        if (CollectionUtils.isNotEmpty(channels)) {
            channelList.addAll(channels);
        }
        seenChannels.clear();
        List<ChannelListItem> items = buildItems(filterChannels(channels));
        if (CollectionUtils.isNotEmpty(items)) {
            extraList.addAll(buildItems(filterChannels(channels)));
        }
        refreshList();
    }

    /**
     * Returns null for an empty or null list; otherwise wraps each non-null channel in an item of
     * view type 50 ordered by its update time, after updatePlayingState has marked the playing
     * one.
     */
    protected List<ChannelListItem> buildItems(List<Channel> channelList) {
        if (!CollectionUtils.isNotEmpty(channelList)) {
            return null;
        }
        List<ChannelListItem> items = new ArrayList();
        updatePlayingState(channelList);
        for (Channel channel : channelList) {
            if (channel != null) {
                ChannelListItem item = new ChannelListItem();
                item.setChannel(channel);
                item.setSequence(channel.getUpdateTime());
                item.setViewType(50);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Row for view type 50: shows a channel with cover, name, subtitle, rank-driven state widgets
     * and, for source type 2 parents with children, an expandable horizontal list of child
     * channels.
     */
    class ChannelItemHolder extends AudioBookBaseHolder {
        /**
         * Skin color name and resource for the expand button.
         */
        final String skinColorName = "skin_basic_widget";
        KGRressedBlackTransLinearLayout itemLayout;
        TextView nameText;
        ImageView coverImage;
        ImageView statusIcon;
        TextView subtitleText;
        FrameLayout stateLayout;
        RelativeLayout pauseLayout;
        HorizontalListView songList;
        SkinBaseImageButton expandButton;
        SkinCustomCheckbox selectCheckBox;
        FrameAnimationView playingAnimation;
        final int skinColorRes = R.color.skin_basic_widget;

        @Override
        public void refresh(RadioItem data, int position) {
            bindChannel(data, position);
        }

        public ChannelItemHolder(View itemView, DelegateFragment fragment) {
            super(itemView, fragment);
            findViews();
        }

        private void findViews() {
            nameText = (TextView) findViewById(R.id.pq);
            coverImage = (ImageView) findViewById(R.id.po);
            selectCheckBox = (SkinCustomCheckbox) findViewById(R.id.he6);
            pauseLayout = (RelativeLayout) findViewById(R.id.pv);
            subtitleText = (TextView) findViewById(R.id.pr);
            statusIcon = (ImageView) findViewById(R.id.pm);
            stateLayout = (FrameLayout) findViewById(R.id.iwi);
            songList = (HorizontalListView) findViewById(R.id.b23);
            expandButton = (SkinBaseImageButton) findViewById(R.id.b29);
            playingAnimation = (FrameAnimationView) findViewById(R.id.b2_);
            itemLayout = (KGRressedBlackTransLinearLayout) findViewById(R.id.ps);
        }

        /**
         * Binds the row from rank first and then the child list; every early return leaves the
         * child list hidden, and rank is recomputed on each bind through updateChannelState.
         */
        public void bindChannel(RadioItem item, int position) {
            Channel channel;
            super.refresh(item, position);
            ChannelListItem channelItem = (ChannelListItem) item;
            if (channelItem == null || (channel = channelItem.getChannel()) == null) {
                return;
            }
            // In edit mode the checkbox reflects whether this item is among the parent adapter's
            // selected items.
            if (ChannelListAdapter2.this.isEditMode()) {
                selectCheckBox.setVisibility(View.VISIBLE);
                if (ChannelListAdapter2.this.getSelectedItems().contains(item)) {
                    selectCheckBox.setChecked(true);
                } else {
                    selectCheckBox.setChecked(false);
                }
            } else {
                selectCheckBox.setVisibility(View.GONE);
            }
            String imageUrl = DisplayUtils.resizeImageUrl(fragment.getContext(), channel.getImageUrl(), 2, false);
            com.bumptech.glide.Glide.with(fragment).load(imageUrl).placeholder(R.drawable.f3d).into(coverImage);
            updateChannelState(channel);
            nameText.setText(channel.getChannelName());
            // Rank "2" shows the playing animation, "1" shows the pause layout with the state
            // layout kept invisible, "3" shows the state icon, and any other value hides all
            // three.
            if ("2".equals(channel.getRank())) {
                stateLayout.setVisibility(View.GONE);
                pauseLayout.setVisibility(View.GONE);
                playingAnimation.setVisibility(View.VISIBLE);
                playingAnimation.start();
            } else if ("1".equals(channel.getRank())) {
                playingAnimation.setVisibility(View.GONE);
                playingAnimation.stop();
                stateLayout.setVisibility(View.INVISIBLE);
                pauseLayout.setVisibility(View.VISIBLE);
            } else if ("3".equals(channel.getRank())) {
                statusIcon.setImageResource(R.drawable.d9b);
                stateLayout.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.GONE);
                playingAnimation.setVisibility(View.GONE);
                playingAnimation.stop();
            } else {
                playingAnimation.setVisibility(View.GONE);
                stateLayout.setVisibility(View.GONE);
                pauseLayout.setVisibility(View.GONE);
                playingAnimation.stop();
            }

            KGSong song = null;
            try {
                ArrayList<KGSong> songlist = channel.getSongList();
                if (songlist != null && songlist.size() > 0) {
                    // The channel's level indexes into its song list; an out-of-range index lands
                    // in the catch and clears the subtitle.
                    song = songlist.get(channel.getLevel());
                }
                // The author set from the playback service takes priority over the indexed song's
                // display name.
                if (!TextUtils.isEmpty(channel.getAuthor())) {
                    subtitleText.setText(channel.getAuthor());
                } else if (song != null) {
                    subtitleText.setText(song.getDisplayName());
                } else {
                    subtitleText.setText("");
                }
            } catch (Exception e) {
                subtitleText.setText("");
            }
            // Only source type 2 channels can have an expandable child list.
            if (channel.getSourceType() != 2) {
                songList.setVisibility(View.GONE);
                expandButton.setVisibility(View.GONE);
                return;
            }
            ArrayList<Channel> children = new ArrayList();
            if (childChannelsMap.containsKey(channel.getCategoryId())) {
                children = childChannelsMap.get(channel.getCategoryId());
            } else {
                // Children are channels in seenChannels whose extra equals this category id as
                // text, e.g. extra "12" under category 12; an empty result is not cached, so it is
                // searched again next bind.
                for (Channel seen : seenChannels) {
                    if (TextUtils.equals(seen.getExtra(), "" + channel.getCategoryId())) {
                        children.add(seen);
                    }
                }
                if (children.size() > 0) {
                    childChannelsMap.put(channel.getCategoryId(), children);
                }
            }
            if (children == null || children.size() <= 0) {
                songList.setVisibility(View.GONE);
                expandButton.setVisibility(View.GONE);
                return;
            }
            int index = -1;
            // When the stored key names this row, the last child with rank "2" is found and the
            // row expands itself if that child or the row itself is playing.
            if (buildChannelKey(channel).equals(UserPrefs.getKey10083Value())) {
                for (int i = 0; i < children.size(); i++) {
                    if (TextUtils.equals(children.get(i).getRank(), "2")) {
                        index = i;
                    }
                }
                if (index > -1 || TextUtils.equals(channel.getRank(), "2")) {
                    expandedChannel = channel;
                }
            }
            // Expanded rows show the list with the collapse icon and description, others hide it
            // and show the expand icon.
            if (expandedChannel != null && expandedChannel.getCategoryId() == channel.getCategoryId()
                    && expandedChannel.getSourceType() == channel.getSourceType()) {
                songList.setVisibility(View.VISIBLE);
                expandButton.setupView(R.drawable.eqt, 0.3F,
                        R.color.skin_basic_widget, "skin_basic_widget");
                expandButton.setContentDescription("收起");
                if (index > -1) {
                    new SafeHandler().post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } else {
                songList.setVisibility(View.GONE);
                expandButton.setupView(R.drawable.eqs, 0.3F,
                        R.color.skin_basic_widget, "skin_basic_widget");
                expandButton.setContentDescription("展开");
            }
            expandButton.setVisibility(View.VISIBLE);
            // Caps how many children are shown per row at the span count.
            songList.setMaxCount(getSpanCount());
            com.zaltatro.android.audiobook.asset.main.ChannelStateListAdapter stateAdapter = new com.zaltatro.android.audiobook.asset.main.ChannelStateListAdapter(
                    fragment, children, ChannelListAdapter2.this);
            // the list keeps its existing adapter, so only its data is refreshed
            if (songList.reuseAdapter(stateAdapter)) {
                com.zaltatro.android.audiobook.asset.main.ChannelStateListAdapter stateListAdapter = (com.zaltatro.android.audiobook.asset.main.ChannelStateListAdapter) songList.getAdapter();
                stateListAdapter.setData(children);
                stateListAdapter.notifyDataSetChanged();
            }
            songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Picking a child makes it the pending channel and clears clickedChannel, so the
                // next refreshPlayState sets useSelectedChannel and shows every parent row as rank
                // "0".
                public void selectItem(AdapterView<?> adapterView,
                                       View view, int i, long j) {
                    Channel channelItem = stateAdapter.getItem(i);
                    ChannelListAdapter2.this.setClickedChannel(null);
                    pendingChannel = channelItem;
                    clickedChannel = null;
                    startPlayback(channelItem, channel.getChannelName());
                }

                @Override
                public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                    try {
                        DataCollector.getInstance().trackItemClick(adapterView, view, i, j);
                    } catch (Throwable e) {
                    }
                    selectItem(adapterView, view, i, j);
                }
            });
            expandButton.setOnClickListener(new View.OnClickListener() {
                // Collapsing clears the stored key and expansion, expanding stores this row's key;
                // refreshPlayState then rebinds every row with the new state.
                public void toggleExpand(View view) {
                    if (expandedChannel != null && expandedChannel.getCategoryId() == channel.getCategoryId()
                            && expandedChannel.getCategoryId() == channel.getCategoryId()) {
                        UserPrefs.setKey10083Value("");
                        expandedChannel = null;
                    } else {
                        UserPrefs.setKey10083Value(buildChannelKey(channel));
                        expandedChannel = channel;
                    }
                    refreshPlayState();
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                    }
                    toggleExpand(view);
                }
            });
        }

        /**
         * Same checks as playItem for a child channel: offline tip, no-network message, then a
         * mobile-data confirmation that resumes in doPlay.
         */
        private void startPlayback(final Channel channel, final String channelName) {
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(fragment.getActivity());
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(ChannelListAdapter2.this.context)) {
                KGApplication.showMsg(ChannelListAdapter2.this.context.getString(R.string.c2a));
                return;
            }
            if (DisplayUtils.needMobileNetworkConfirm(ChannelListAdapter2.this.context)) {
                DisplayUtils.showTrafficConfirmDialog(ChannelListAdapter2.this.context, "继续播放", new View.OnClickListener() {
                    public void continuePlay(View view) {
                        doPlay(channel, channelName);
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {
                        }
                        continuePlay(view);
                    }
                });
                return;
            }
            if (!NetworkChecker.isAllowed()) {
                NetworkChecker.showBlockedTip(1010);
                return;
            }
            // Records the current song of the playing channel before switching, so returning to
            // that channel resumes from it.
            if (isPlayingChannelMusic && currentPlayChannel != null) {
                KGSong currentSong = PlaybackServiceUtil.getCurKGSong();
                if (currentSong != null && CollectionUtils.isNotEmpty(currentPlayChannel.getSongs())) {
                    for (KGSong song : currentPlayChannel.getSongs()) {
                        if (TextUtils.equals(currentSong.getSongName(), song.getSongName())) {
                            lastSongNameByChannel.put(currentPlayChannel.getCategoryId(), song.getSongName());
                            break;
                        }
                    }
                }
            }
            doPlay(channel, channelName);
        }

        /**
         * Plays a child channel when the callback allows it: marks rank "1", rebinds, and starts
         * ChannelPlayHelper with this adapter as callback, but only when the fragment is a
         * HistoryProgramFragment.
         */
        private void doPlay(Channel channel, String channelName) {
            if (channel == null) {
                return;
            }
            if (playCallback.canEditChannel(channel)) {
                channel.setRank("1");
                refreshPlayState();
                final String binder = fragment.getPagePath();
                // A helper is built here only if none exists, with its own callback and the
                // fragment's page path.
                if (channelPlayer == null) {
                    channelPlayer = new ChannelPlayHelper(
                            fragment, new ChannelPlayHelper.PlayCallback() {
                        @Override
                        public void onSongsLoaded(KGSong[] songs, int categoryId, int sourceType, Channel channel) {
                            int playPos = 0;
                            if (channel == null) {
                                channel = new Channel();
                                channel.setCategoryId(categoryId);
                                channel.setSourceType(sourceType);
                                FmListLoader.FmListResult result = new FmListLoader(ChannelListAdapter2.this.context)
                                        .fetchFmList(categoryId, sourceType);
                                if (result != null && result.isSuccess()
                                        && result.items.size() > 0) {
                                    channel.setChannelName(result.items.get(0).fmName);
                                }
                            }
                            // Null songs and an empty array give two different toasts and nothing
                            // is played.
                            if (songs == null) {
                                fragment.showToast("获取歌手电台数据失败");
                            } else if (songs.length == 0) {
                                fragment.showToast("该歌手电台中没有歌曲");
                            } else {
                                String lastName = lastSongNameByChannel.get(channel.getCategoryId(), "");
                                if (songs.length > 0) {
                                    String displayName = buildPlaySource(channel);
                                    int i = 0;
                                    // Unlike the adapter's onSongsLoaded, this loop tags every
                                    // song and keeps the last index whose name matches the saved
                                    // one.
                                    for (int j = i; j < songs.length; j++) {
                                        KGSong song = songs[j];
                                        if (song != null) {
                                            song.setPlaySource(displayName);
                                            if (DebugLog.enabled) {
                                                DebugLog.debug("log.test", sourceTag);
                                            }
                                            if (!TextUtils.isEmpty(lastName)
                                                    && TextUtils.equals(song.getSongName(), lastName)) {
                                                i = j;
                                            }
                                        }
                                    }
                                    playPos = i;
                                }
                                Initiator tracing = Initiator.create(fragment.getPageKey());
                                PlaybackServiceUtil.setPlayChannel(channel, tracing);
                                PlaybackServiceUtil.playChannelSongs(ChannelListAdapter2.this.context, songs, playPos,
                                        categoryId, -4L, tracing,
                                        fragment.getContext().getMusicFeesDelegate());
                            }
                        }
                    }, binder);
                }
                if (fragment instanceof HistoryProgramFragment) {
                    String displayName = buildPlaySource(channel);
                    channelPlayer.setDefaultName(displayName);
                    channelPlayer.setChannel(channel);
                    channelPlayer.tryPlay(null,
                            channel.getCategoryId(), channel.getSourceType(),
                            100, ChannelListAdapter2.this);
                }
            }
        }

        /**
         * Recomputes a row's rank before drawing: a tap-driven state marks only the clicked row
         * "1", playback-driven state marks the playing row "3", "2" or a paused "2" as "3", and
         * every other row "0".
         */
        private void updateChannelState(Channel channel) {
            if (useSelectedChannel) {
                // Rows depend on the audio player being in use; without it every row becomes rank
                // "0".
                if (clickedChannel != null && isUsingAudioPlayer) {
                    if (clickedChannel.getCategoryId() == channel.getCategoryId()
                            && clickedChannel.getSourceType() == channel.getSourceType()) {
                        channel.setRank("1");
                    } else {
                        channel.setRank("0");
                    }
                } else {
                    channel.setRank("0");
                }
            } else if (isPlayingChannelMusic) {
                if (currentPlayChannel != null && isUsingAudioPlayer) {
                    if (currentPlayChannel.getCategoryId() == channel.getCategoryId()
                            && currentPlayChannel.getSourceType() == channel.getSourceType()) {
                        // The author is refreshed from the service only when the display name
                        // saved in refreshPlayState is non-empty.
                        if (!TextUtils.isEmpty(currentDisplayName)) {
                            channel.setAuthor(PlaybackServiceUtil.getDisplayName());
                        }
                        if (!PlaybackServiceUtil.isInitialized()) {
                            channel.setRank("3");
                        } else if (PlaybackServiceUtil.isPlaying()) {
                            channel.setRank("2");
                        } else if (channel.getRank().equals("2")) {
                            channel.setRank("3");
                        }
                    } else {
                        channel.setRank("0");
                    }
                } else {
                    channel.setRank("0");
                }
            } else {
                channel.setRank("0");
            }
        }
    }

    /**
     * Row for view type 100: shows an edit-mode checkbox and on tap opens the radio list page.
     */
    class CheckableChannelHolder extends AudioBookBaseHolder {
        SkinCustomCheckbox checkBox;

        @Override
        public void refresh(RadioItem data, int position) {
            bindChannel(data, position);
        }

        public CheckableChannelHolder(View itemView, DelegateFragment fragment) {
            super(itemView, fragment);
            checkBox = (SkinCustomCheckbox) findViewById(R.id.he6);
        }

        public void bindChannel(RadioItem item, int position) {
            super.refresh(item, position);
            if (ChannelListAdapter2.this.isEditMode()) {
                checkBox.setVisibility(View.VISIBLE);
                if (ChannelListAdapter2.this.getSelectedItems().contains(item)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        /**
         * Runs the base click handling before navigating.
         */
        public void handleClick(View view) {
            super.onClick(view);
            openRadioMain(view);
        }

        private void openRadioMain(View v) {
            // Navigation is skipped with a blocked tip when the network checker disallows it, and
            // the entry is recorded in radio statistics first.
            if (!NetworkChecker.isAllowed()) {
                NetworkChecker.showBlockedTip(1010);
                return;
            }
            RadioStatistics.traceEnter("电台");
            NavigationUtils.startRadioListFragment(fragment);
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable th) {
            }
            handleClick(view);
        }
    }
}
