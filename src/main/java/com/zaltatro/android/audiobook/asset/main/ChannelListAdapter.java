/*
 * Turns a flat list of radio channels into list rows, nests child channels under their parents,
 * and starts channel playback when a row or child is tapped. setChannels splits the input by each
 * channel's extra field: entries whose extra is empty or "0" become rows, and the rest are kept as
 * children that bindChannel matches to a parent through its categoryId. refreshState copies
 * playback state from PlaybackServiceUtil into fields and rebinds every row, and
 * updateChannelState then turns that state into each channel's rank string, which picks the row's
 * visuals. A tap stores the current song key, runs the online, network and accessibility checks,
 * marks the channel with rank "1", and asks ProgramNetContentGainer to load songs. The loaded
 * songs arrive in onSongsLoaded, which resumes at the stored song key and hands the list to the
 * playback service.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.content.Context;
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
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.AudioBookBaseHolder;
import com.zaltatro.android.audiobook.asset.MineRecentPlayFragment;
import com.zaltatro.android.audiobook.asset.list.ProgramListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.HorizontalListView;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.queue.QueueCacheManager;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.FrameAnimationView;
import com.zaltatro.common.widget.SkinBaseImageButton;
import com.zaltatro.common.widget.pressedLayout.KGRressedBlackTransLinearLayout;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the song-load listener for its own channelLoader, so every scheduleLoad that passes
 * this adapter ends in onSongsLoaded below.
 */
public class ChannelListAdapter extends ProgramListAdapter implements ProgramNetContentGainer.SongsLoadListener {

    private MineRecentPlayFragment.LoadCallback playCallback;
    private ProgramNetContentGainer channelLoader;

    /**
     * Set by refreshState: true unless the channel the user last tapped (pendingChannel) is the
     * one playing now; while true, rows show the tapped channel as loading instead of the live
     * playback state.
     */
    private boolean isChannelChanged = false;
    /**
     * True unless selectedChannel (a tapped child channel) matches the playing channel by source
     * type and category id.
     */
    private boolean isSelectionChanged = false;
    private Channel currentPlayChannel;
    private boolean isPlayingMusic = false;
    private boolean isUsingAudioPlayer = false;
    private boolean isMyMusicReady = false;
    private String displayName;
    private boolean isPlaying = false;
    private Channel selectedChannel;
    /**
     * Channel tapped most recently from a top-level row, compared with the playing channel to tell
     * whether a switch is still in progress.
     */
    private Channel pendingChannel;
    /**
     * After setChannels, this holds only the child channels (extra set and not "0"), with no
     * duplicate source type and category id pair.
     */
    private ArrayList<Channel> allChannels = new ArrayList<>();
    private List<Channel> channelList = new ArrayList<>();
    /**
     * Top-level channels shown as rows; filterChannels refills this on each setChannels call.
     */
    private List<Channel> subChannels = new ArrayList<>();
    private String sourcePath;
    private List<OnPositionChangedListener> listeners = new ArrayList<>();
    /**
     * Parent row whose child strip is open; at most one parent is expanded at a time, matched by
     * category id and source type.
     */
    private Channel expandedChannel;


    /**
     * categoryId -> 子电台列表
     */
    private HashMap<Integer, ArrayList<Channel>> childChannelsByParent = new HashMap<>();
    /**
     * Category id to the song key that was playing when the user left that channel, so a later
     * load of the same category can resume at that song.
     */
    private SparseArray<String> lastSongKeyByChannel = new SparseArray<>();

    /**
     * The loader is built once here with this adapter as its listener; the layout inflater comes
     * from the fragment, not from the context.
     */
    public ChannelListAdapter(DelegateFragment fragment, String sourcePath, MineRecentPlayFragment.LoadCallback playCallback) {
        super(fragment);
        this.fragment = fragment;
        this.playCallback = playCallback;
        this.sourcePath = sourcePath;
        context = fragment.getContext();
        channelLoader = new ProgramNetContentGainer(this.fragment, this, sourcePath);
        inflater = this.fragment.getLayoutInflater(null);
    }

    public Channel getCurrentChannel() {
        return currentPlayChannel;
    }

    /**
     * Only cancels any pending load on the loader; it does not reload or rebuild the list.
     */
    public void reloadChannels() {
        channelLoader.cancel();
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    public void setPendingChannel(Channel channel) {
        pendingChannel = channel;
    }

    public void setSelectedChannel(Channel channel) {
        selectedChannel = channel;
    }


    public boolean isSelectionChanged() {
        return isSelectionChanged;
    }

    public boolean isPlayingMusic() {
        return isPlayingMusic;
    }

    public boolean isUsingAudioPlayer() {
        return isUsingAudioPlayer;
    }


    /**
     * Handles a tap on a top-level row: saves the resume key, snapshots the play queue, then runs
     * the environment checks before playChannel starts the load.
     */
    public void playItem(final int position) {


        // Before switching, finds the current song in the playing channel's song list and stores
        // its key under that channel's category id, e.g. category 15 playing key "k1" stores 15 ->
        // "k1".
        if (isPlayingMusic && currentPlayChannel != null) {
            KGSong currSong = PlaybackServiceUtil.getCurKGSong();
            if (currSong != null && CollectionUtils.isNotEmpty(currentPlayChannel.getSongs())) {
                for (KGSong song : currentPlayChannel.getSongs()) {
                    if (TextUtils.equals(currSong.getSongKey(), song.getSongKey())) {
                        lastSongKeyByChannel.put(currentPlayChannel.getCategoryId(), song.getSongKey());
                        break;
                    }
                }
            }
        }
        // Saves the playback service's current queue into the queue cache before the new channel
        // replaces it.
        KGMusicWrapper[] queueWrapper = PlaybackServiceUtil.getQueueWrapper();
        QueueCacheManager.getInstance().updateQueue(queueWrapper);

        ChannelListItem item = (ChannelListItem) getItem(position);
        if (item != null && item.getChannel() != null) {
            final Channel channel = item.getChannel();
            // The tapped channel becomes pending, and the child selection is cleared, before any
            // check, so an offline or no-network return still leaves it pending.
            pendingChannel = channel;
            selectedChannel = null;
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(fragment.getActivity());
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(context)) {
                KGApplication.showMsg(context.getString(R.string.c2a));
                return;
            }
            // On a metered connection, playback waits for the user to confirm in a dialog; the
            // confirm handler calls playChannel directly.
            if (DisplayUtils.needMobileNetworkConfirm(context)) {
                DisplayUtils.showPlayConfirmDialog(context, "继续播放", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        playChannel(channel, position);
                    }
                });
                return;
            }
            // Only the path without the mobile-network dialog stores this channel's key as the
            // expanded one in UserPrefs.
            UserPrefs.setExpandedChannelKey(channelKey(channel));
            playChannel(channel, position);
        }
    }

    /**
     * 选中电台，加载并播放
     */
    private void playChannel(Channel channel, int position) {
        if (channel == null) {
            return;
        }
        // If network access is blocked, the expansion state and rank stay unchanged and nothing is
        // loaded.
        if (!NetworkChecker.isAccessible()) {
            NetworkChecker.showBlockedTip(1010);
            return;
        }
        // Expansion toggles only for a source type 2 parent that has cached children and is not
        // playing (rank "2"); tapping the same parent twice opens and then closes its child strip,
        // and any other tap closes it.
        if (childChannelsByParent.containsKey(channel.getCategoryId())
                && childChannelsByParent.get(channel.getCategoryId()) != null
                && childChannelsByParent.get(channel.getCategoryId()).size() > 0
                && !"2".equals(channel.getRank())
                && channel.getSourceType() == 2
        ) {
            if (expandedChannel == null || expandedChannel.getSourceType() != channel.getSourceType() || expandedChannel.getCategoryId() != channel.getCategoryId()) {
                expandedChannel = channel;
            } else {
                expandedChannel = null;
            }
        } else {
            expandedChannel = null;
        }
        // Marks the channel as loading (rank "1") and rebinds the rows before starting the load,
        // so the row changes at once; the limit of 100 and this adapter as listener send the
        // results to onSongsLoaded.
        if (playCallback.isChannelShown(channel)) {
            channel.setRank("1");
            refreshState();
            channelLoader.setDefaultName(buildChannelPath(channel));
            channelLoader.setChannel(channel);
            channelLoader.scheduleLoad(null, channel.getCategoryId(), channel.getSourceType(), 100, this);
        }
    }

    /**
     * Builds the song source path, e.g. tag "T" and name "N" give the fixed prefix from
     * getChannelPath followed by "/T/N"; a null channel gives an empty string.
     */
    private String buildChannelPath(Channel channel) {
        if (channel == null){
            return "";
        }
        return getChannelPath() + "/" + channel.getChannelTag() + "/" + channel.getChannelName();
    }

    /**
     * 按当前播放的电台标记列表中对应电台的播放状态
     */
    private void markCurrentPlaying(List<Channel> channels) {
        if (channels == null || channels.size() == 0) {
            return;
        }
        String currentName = PlaybackServiceUtil.getDisplayName();
        // Works only while the service has a valid play position and is playing channel music;
        // otherwise ranks are left as they came from the server.
        if (PlaybackServiceUtil.getPlayPos() != -1 && PlaybackServiceUtil.isPlayChannelMusic()) {
            Channel currentChannel = PlaybackServiceUtil.getCurrentPlayChannel();
            if (currentChannel == null) {
                return;
            }
            for (Channel channel : channels) {
                if (channel == null){
                    continue;
                }
                // A match needs the same category id and source type and the audio player in use;
                // the matching channel takes the display name as author and gets rank "2" if
                // playing, otherwise "3".
                if (currentChannel.getCategoryId() == channel.getCategoryId() && currentChannel.getSourceType() == channel.getSourceType() && PlaybackServiceUtil.isCurrentUseAudioPlayer()) {
                    if (TextUtils.isEmpty(currentName)) {
                        channel.setAuthor(PlaybackServiceUtil.getDisplayName());
                    } else {
                        channel.setAuthor(currentName);
                    }
                    if (!PlaybackServiceUtil.isInitialized()) {
                        channel.setRank("3");
                    } else if (PlaybackServiceUtil.isPlaying()) {
                        channel.setRank("2");
                    } else {
                        channel.setRank("3");
                    }
                }
            }
        }
    }

    public List<Channel> getSubChannels() {
        return subChannels;
    }

    /**
     * Splits the input: channels with an extra value other than empty or "0" are children and go
     * into allChannels, and all others are returned as the rows to show. Empty or null input gives
     * an empty list.
     */
    private List<Channel> filterChannels(List<Channel> channelList) {
        subChannels.clear();
        if (channelList != null && channelList.size() > 0) {
            for (Channel channel : channelList) {
                if (!TextUtils.isEmpty(channel.getExtra()) && !"0".equals(channel.getExtra())) {
                    boolean isExists = false;
                    // A linear scan skips a child whose source type and category id are already in
                    // allChannels, so duplicates from the server are added once.
                    for (Channel ch1 : allChannels) {
                        if (ch1 != null && ch1.getCategoryId() == channel.getCategoryId() && ch1.getSourceType() == channel.getSourceType()) {
                            isExists = true;
                            break;
                        }
                    }
                    if (!isExists) {
                        allChannels.add(channel);
                    }
                } else {
                    subChannels.add(channel);
                }
            }
        }
        return subChannels;
    }

    public ArrayList<Channel> getAllChannels() {
        return allChannels;
    }

    /**
     * Row holder for a channel (view type 50): cover, title, description, the play state views and
     * an optional horizontal strip of child channels.
     */
    class ChannelViewHolder extends AudioBookBaseHolder {
        HorizontalListView channelListView;
        TextView titleView;
        TextView descView;
        ImageView coverView;
        FrameLayout pendingLayout;
        RelativeLayout playLayout;
        ImageView statusIcon;
        KGRressedBlackTransLinearLayout rootLayout;
        FrameAnimationView playingAnimView;
        SkinBaseImageButton expandButton;

        /**
         * Skin colour resource and name passed to setupView each time the expand button changes
         * its icon.
         */
        final int colorRes = R.color.skin_basic_widget;
        final String skinName = "skin_basic_widget";
        private Context context;


        public ChannelViewHolder(View itemView, DelegateFragment fragment) {
            super(itemView, fragment);
            context = fragment.getContext();
            bindViews();
        }

        private void bindViews() {
            titleView = (TextView) findViewById(R.id.pq);
            coverView = (ImageView) findViewById(R.id.po);
            playLayout = (RelativeLayout) findViewById(R.id.pv);
            descView = (TextView) findViewById(R.id.pr);
            statusIcon = (ImageView) findViewById(R.id.pm);
            pendingLayout = (FrameLayout) findViewById(R.id.iwi);
            channelListView = (HorizontalListView) findViewById(R.id.b23);
            expandButton = (SkinBaseImageButton) findViewById(R.id.b29);
            playingAnimView = (FrameAnimationView) findViewById(R.id.b2_);
            rootLayout = (KGRressedBlackTransLinearLayout) findViewById(R.id.ps);
        }

        @Override
        public void refresh(RadioItem data, int position) {
            bindChannel(data, position);
        }

        /**
         * 绑定电台条目
         */
        public void bindChannel(RadioItem data, final int position) {
            // The base holder binds its shared fields first; this method then overrides the
            // channel-specific views.
            super.refresh(data, position);
            ChannelListItem item = (ChannelListItem) data;
            // A row tap only reports the position bound here to the registered listeners; starting
            // playback is left to them.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    notifyListeners(position);
                }
            });
            if (item != null) {
                final Channel channel = item.getChannel();
                if (channel != null) {
                    final Context context = fragment.getContext();
                    // Asks for a sized cover URL and loads it with Glide, showing a placeholder
                    // until the image arrives.
                    String url = DisplayUtils.getSizedImageUrl(context, channel.getImageUrl(), 2, false);
                    com.bumptech.glide.Glide.with(fragment).load(url).placeholder(R.drawable.f3d).into(coverView);

                    // Recomputes the rank from the fields set by refreshState before the rank is
                    // read below, so the visuals follow the latest playback state.
                    updateChannelState(channel);
                    titleView.setText(channel.getChannelName());
                    // Rank "2" shows the playing animation, "1" shows the play layout, "3" shows
                    // the pending layout with the status icon, and any other value hides all three
                    // and stops the animation.
                    if ("2".equals(channel.getRank())) {
                        pendingLayout.setVisibility(View.GONE);
                        playLayout.setVisibility(View.GONE);
                        playingAnimView.setVisibility(View.VISIBLE);
                        playingAnimView.start();
                    } else if ("1".equals(channel.getRank())) {
                        playingAnimView.setVisibility(View.GONE);
                        playingAnimView.stop();
                        pendingLayout.setVisibility(View.INVISIBLE);
                        playLayout.setVisibility(View.VISIBLE);
                    } else if ("3".equals(channel.getRank())) {
                        statusIcon.setImageResource(R.drawable.d9b);
                        pendingLayout.setVisibility(View.VISIBLE);
                        playLayout.setVisibility(View.GONE);
                        playingAnimView.setVisibility(View.GONE);
                        playingAnimView.stop();
                    } else {
                        playingAnimView.setVisibility(View.GONE);
                        pendingLayout.setVisibility(View.GONE);
                        playLayout.setVisibility(View.GONE);
                        playingAnimView.stop();
                    }

                    KGSong currentSong = null;
                    try {
                        // The channel's level is used as the index of the current song; an index
                        // out of range throws into the catch below, which clears the description.
                        ArrayList<KGSong> songs = channel.getSongList();
                        if (songs != null && songs.size() > 0) {
                            currentSong = songs.get(channel.getLevel());
                        }
                        if (!TextUtils.isEmpty(channel.getAuthor())) {
                            descView.setText(channel.getAuthor());
                        } else if (currentSong != null) {
                            descView.setText(currentSong.getSubtitle());
                        } else {
                            descView.setText("");
                        }
                    } catch (Exception e) {
                        descView.setText("");
                    }
                    // Only source type 2 channels can have a child strip; for other types the
                    // strip and the expand button are hidden.
                    if (channel.getSourceType() != 2) {
                        channelListView.setVisibility(View.GONE);
                        expandButton.setVisibility(View.GONE);
                    } else {
                        ArrayList<Channel> channels = new ArrayList<>();
                        // Children for a parent are matched by extra equal to the parent's
                        // category id as text (parent 12 matches extra "12") and cached on first
                        // bind; an empty match is not cached, so it is searched again on the next
                        // bind.
                        if (childChannelsByParent.containsKey(channel.getCategoryId())) {
                            channels = childChannelsByParent.get(channel.getCategoryId());
                        } else {
                            for (Channel child : allChannels) {
                                if (TextUtils.equals(child.getExtra(), "" + channel.getCategoryId())) {
                                    channels.add(child);
                                }
                            }
                            if (channels.size() > 0) {
                                childChannelsByParent.put(channel.getCategoryId(), channels);
                            }
                        }
                        if (channels != null && channels.size() > 0) {
                            int index = -1;
                            // When this parent's key is the saved expanded key, it opens again on
                            // bind if it or any child has rank "2"; index ends as the last playing
                            // child.
                            if (channelKey(channel).equals(UserPrefs.getExpandedChannelKey())) {
                                for (int i = 0; i < channels.size(); i++) {
                                    if (TextUtils.equals(channels.get(i).getRank(), "2")) {
                                        index = i;
                                    }
                                }
                                if (index > -1 || TextUtils.equals(channel.getRank(), "2")) {
                                    expandedChannel = channel;
                                }
                            }
                            // Expansion is shown only for the parent equal to expandedChannel by
                            // category id and source type; the button icon and its accessibility
                            // text change to match.
                            if (expandedChannel != null && expandedChannel.getCategoryId() == channel.getCategoryId() && expandedChannel.getSourceType() == channel.getSourceType()) {
                                channelListView.setVisibility(View.VISIBLE);
                                expandButton.setupView(R.drawable.eqt, 0.3f, colorRes, skinName);// 收起
                                expandButton.setContentDescription("收起");
                                if (index > -1) {
                                    new SafeHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            } else {
                                channelListView.setVisibility(View.GONE);
                                expandButton.setupView(R.drawable.eqs, 0.3f, colorRes, skinName);// 展开
                                expandButton.setContentDescription("展开");
                            }
                            expandButton.setVisibility(View.VISIBLE);
                            // The strip shows at most 4 child columns on screens wider than 1080
                            // pixels and 3 otherwise.
                            channelListView.setMaxCount(getListColumnCount());
                            final ChannelChildListAdapter childAdapter = new ChannelChildListAdapter(fragment, channels, ChannelListAdapter.this);
                            // When the strip can reuse its adapter, the existing one is refilled
                            // with this parent's children instead of the new instance.
                            if (channelListView.reuseAdapter(childAdapter)) {
                                ChannelChildListAdapter adapter = (ChannelChildListAdapter) channelListView.getAdapter();
                                adapter.setData(channels);
                                adapter.notifyDataSetChanged();
                            }

                            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        DataCollector.getInstance().trackItemClick(parent, view, position, id);
                                    } catch (Throwable ignored) {
                                    }
                                    // A child tap clears the pending channel and makes the child
                                    // the selection, so refreshState tracks it through
                                    // isSelectionChanged; the parent's name is passed along.
                                    Channel clickedChannel = childAdapter.getItem(position);
                                    setPendingChannel(null);
                                    selectedChannel = clickedChannel;
                                    pendingChannel = null;
                                    checkAndPlay(clickedChannel, channel.getChannelName());
                                }
                            });
                            // Toggles this parent's expansion, saves the result in UserPrefs (an
                            // empty key when closing), then refreshState rebinds every row.
                            expandButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        DataCollector.getInstance().trackClick(v);
                                    } catch (Throwable ignored) {
                                    }
                                    if (expandedChannel != null && expandedChannel.getCategoryId() == channel.getCategoryId() && expandedChannel.getCategoryId() == channel.getCategoryId()) {
                                        UserPrefs.setExpandedChannelKey("");
                                        expandedChannel = null;
                                    } else {
                                        UserPrefs.setExpandedChannelKey(channelKey(channel));
                                        expandedChannel = channel;
                                    }
                                    refreshState();
                                }
                            });
                        } else {
                            channelListView.setVisibility(View.GONE);
                            expandButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }


        /**
         * 检测当前环境, 开始加载链接 , 并且播放列表
         */
        private void checkAndPlay(final Channel channel, final String channelName) {
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(fragment.getActivity());
                return;
            }
            // 如果无网络 , 给出提示
            if (!DisplayUtils.isNetworkAvailable(context)) {
                KGApplication.showMsg(context.getString(R.string.c2a));
                return;
            }

            // The accessibility check and the resume-key bookkeeping run before the mobile
            // network confirmation, so both paths pass through them.
            if (!NetworkChecker.isAccessible()) {
                NetworkChecker.showBlockedTip(1010);
                return;
            }

            // Saves the key of the song playing in the current channel under its category id, so
            // that channel can resume there later.
            if (isPlayingMusic && currentPlayChannel != null) {
                KGSong currSong = PlaybackServiceUtil.getCurKGSong();
                if (currSong != null && CollectionUtils.isNotEmpty(currentPlayChannel.getSongs())) {
                    for (KGSong song : currentPlayChannel.getSongs()) {
                        if (TextUtils.equals(currSong.getSongKey(), song.getSongKey())) {
                            lastSongKeyByChannel.put(currentPlayChannel.getCategoryId(), song.getSongKey());
                            break;
                        }
                    }
                }
            }
            // On a metered connection, the confirm dialog's handler calls loadAndPlayChannel;
            // otherwise loading starts at once.
            if (DisplayUtils.needMobileNetworkConfirm(context)) {
                DisplayUtils.showPlayConfirmDialog(context, "继续播放", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        loadAndPlayChannel(channel, channelName);
                    }
                });
                return;
            }
            loadAndPlayChannel(channel, channelName);
        }

        private void loadAndPlayChannel(Channel channel, String channelName) {
            // Nothing happens unless the callback reports the channel as shown; the channel is
            // marked loading and the rows rebind before the load starts.
            if (channel != null && playCallback.isChannelShown(channel)) {

                channel.setRank("1");
                refreshState();
                final String sourcePath = fragment.getPagePath();
                // A fallback loader with its own listener is built only when channelLoader is
                // null; that listener plays the loaded songs itself without calling onEmptyResult.
                if (channelLoader == null) {
                    channelLoader = new ProgramNetContentGainer(fragment, new ProgramNetContentGainer.SongsLoadListener() {
                        @Override
                        public void onSongsLoaded(KGSong[] songs, int categoryId, int subType,Channel netChannel) {

                            Channel sourceChannel;
                            if (netChannel == null) {
                                sourceChannel = new Channel();
                                sourceChannel.setCategoryId(categoryId);
                                sourceChannel.setSourceType(subType);
                                FmListLoader loader = new FmListLoader(context);
                                final FmListLoader.FmListResult result = loader.fetchFmList(categoryId,subType);
                                if (result != null && result.isSuccess() && result.items.size() > 0) {
                                    sourceChannel.setChannelName(result.items.get(0).fmName);
                                }
                            } else {
                                sourceChannel = netChannel;
                            }
                            if (songs == null) {
                                fragment.showToast("获取歌手电台数据失败");
                            } else if (songs.length == 0) {
                                fragment.showToast("该歌手电台中没有歌曲");
                            } else {
                                int playIndex = 0;
                                int index = 0;
                                // Looks up the resume key for the category, "" if none; this loop
                                // keeps the last match and tags every song with the channel path.
                                String lastPlayKey = lastSongKeyByChannel.get(sourceChannel.getCategoryId(), "");
                                if (songs.length > 0) {
                                    String channelPath = buildChannelPath(sourceChannel);
                                    for (KGSong song : songs) {
                                        if (song != null) {
                                            song.setSourcePath(channelPath);
                                            if (DebugLog.isDebug){
                                                DebugLog.log("log.test",(channelPath));
                                            }
                                            if (!TextUtils.isEmpty(lastPlayKey) && TextUtils.equals(song.getSongKey(), lastPlayKey)) {
                                                playIndex = index;
                                            }
                                        }
                                        index++;
                                    }
                                }
                                // The playing channel is set on the service before its songs
                                // start, both with the same initiator made from the fragment's
                                // page key.
                                final Initiator initor = Initiator.create(fragment.getPageKey());
                                PlaybackServiceUtil.setPlayChannel(sourceChannel, initor);
                                PlaybackServiceUtil.playChannelSongs(context, songs, playIndex, categoryId, -4, initor,fragment.getContext().getMusicFeesDelegate());
                            }
                        }
                    }, sourcePath);
                }

                // The load is scheduled only when the host fragment is a MineRecentPlayFragment,
                // and it reports back to this adapter's onSongsLoaded, not to the fallback
                // listener.
                if (fragment instanceof MineRecentPlayFragment) {
                    channelLoader.setDefaultName(buildChannelPath(channel));
                    channelLoader.setChannel(channel);
                    channelLoader.scheduleLoad(null, channel.getCategoryId(), channel.getSourceType(), 100, ChannelListAdapter.this);
                }
            }
        }
    }

    /**
     * 更新电台
     */
    private void updateChannelState(Channel channel) {
        // Sets a channel's rank from the fields filled by refreshState; each branch assigns a rank
        // except the paused case below, so every bind starts from fresh state.
        if (isChannelChanged) {
            // 正在切菜单过程的中间状态
            if (pendingChannel != null && isUsingAudioPlayer) {
                if (pendingChannel.getCategoryId() == channel.getCategoryId() && pendingChannel.getSourceType() == channel.getSourceType()) {
                    channel.setRank("1");
                } else {
                    channel.setRank("0");
                }
            } else {
                channel.setRank("0");
            }
        } else {
            // Outside a switch, the row matching the playing channel (same category id and source
            // type, audio player in use) gets "3" if the service is not initialised, "2" if
            // playing, and "3" if it was "2" and is now paused.
            if (isPlayingMusic) {
                // 正在播放电台
                if (currentPlayChannel != null && isUsingAudioPlayer) {
                    if (currentPlayChannel.getCategoryId() == channel.getCategoryId() && currentPlayChannel.getSourceType() == channel.getSourceType()) {
                        // Checks the cached display name, but writes the author from a new call to
                        // the playback service.
                        if (!TextUtils.isEmpty(displayName)) {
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
     * 更新加载状态
     */
    public void refreshState() {
        // Reads the playback state once into fields so that every row bound in the following pass
        // sees the same values.
        this.currentPlayChannel = PlaybackServiceUtil.getCurrentPlayChannel();
        this.displayName = PlaybackServiceUtil.getDisplayName();
        this.isPlaying = PlaybackServiceUtil.isPlaying();
        this.isPlayingMusic = PlaybackServiceUtil.isPlayChannelMusic();
        this.isUsingAudioPlayer = PlaybackServiceUtil.isCurrentUseAudioPlayer();
        isMyMusicReady = MyMusicHelper.isMyMusicActive();
        // Because && binds tighter than ||, the switch counts as done when pending and current
        // match by source type and category id, or when both are special channels.
        if (currentPlayChannel != null && pendingChannel != null
                && currentPlayChannel.getSourceType() == pendingChannel.getSourceType()
                && currentPlayChannel.getCategoryId() == pendingChannel.getCategoryId()
                || (isSpecialChannel(currentPlayChannel) && isSpecialChannel(pendingChannel))) {
            isChannelChanged = false;
        } else {
            isChannelChanged = true;
        }
        // Also true when no child is selected or nothing is playing.
        if (currentPlayChannel != null && selectedChannel != null
                && currentPlayChannel.getSourceType() == selectedChannel.getSourceType()
                && currentPlayChannel.getCategoryId() == selectedChannel.getCategoryId()) {
            isSelectionChanged = false;
        } else {
            isSelectionChanged = true;
        }
        // Calls the base class directly, so every visible row rebinds and updateChannelState runs
        // again for each.
        super.notifyDataSetChanged();

    }

    /**
     * Special means a push channel (source type 9) or a source type 0 channel with empty detail
     * text and the name "猜你喜欢".
     */
    private boolean isSpecialChannel(Channel channel) {
        if (channel == null) {
            return false;
        }

        boolean isPush = channel.getSourceType() == 9;

        boolean isOneKeyPlay = channel.getSourceType() == 0
                && StringUtils.isEmpty(channel.getDetailText())
                && channel.getChannelName() != null
                && channel.getChannelName().equals("猜你喜欢");

        return isPush || isOneKeyPlay;
    }


    /**
     * Receives songs for a channel load started with this adapter as listener; a null array shows
     * a failure toast and ends through onEmptyResult.
     */
    @Override
    public void onSongsLoaded(KGSong[] songs, int categoryId, int subType, Channel channel) {
        if (songs == null) {
            fragment.showToast("获取歌手电台数据失败");
            playCallback.onEmptyResult();
            return;
        }
        Channel sourceChannel;
        // Without a channel object, one is built from the category id and source type, and its
        // name is taken from the first item of an FmListLoader fetch when that fetch succeeds and
        // has items.
        if (channel == null) {
            sourceChannel = new Channel();
            sourceChannel.setCategoryId(categoryId);
            sourceChannel.setSourceType(subType);
            FmListLoader loader = new FmListLoader(context);
            final FmListLoader.FmListResult result = loader.fetchFmList(categoryId, subType);
            if (result != null && result.isSuccess() && result.items.size() > 0) {
                sourceChannel.setChannelName(result.items.get(0).fmName);
            }
        } else {
            sourceChannel = channel;
        }
        // Finds the resume key for this category; with no key or no match, playback starts at
        // index 0.
        String lastPlayKey = lastSongKeyByChannel.get(sourceChannel.getCategoryId(), "");
        int playIndex = 0;
        // 命中上次播放的歌曲时停止遍历，未命中则从第一首开始
        for (int index = 0; index < songs.length; index++) {
            KGSong song = songs[index];
            if (song != null) {
                // The loop stops at the first song matching the resume key, so only songs up to
                // and including that one get the source path set here.
                song.setSourcePath(buildChannelPath(sourceChannel));
                if (!TextUtils.isEmpty(lastPlayKey) && TextUtils.equals(song.getSongKey(), lastPlayKey)) {
                    playIndex = index;
                    break;
                }
            }
        }
        // A zero-length array still reaches this point and is passed to the service, since only
        // null returns early.
        Initiator initor = Initiator.create(fragment.getPageKey());
        PlaybackServiceUtil.setPlayChannel(sourceChannel, initor);
        PlaybackServiceUtil.playChannelSongs(context, songs, playIndex, categoryId, -4, initor,fragment.getContext().getMusicFeesDelegate());
        // The callback hears onEmptyResult after playback starts as well as on failure, so it
        // fires once for each finished load.
        playCallback.onEmptyResult();
    }

    /**
     * Key for the saved expanded state: source type followed by category id as text, e.g. type 2
     * and id 15 give "215"; null gives "".
     */
    private String channelKey(Channel channel) {
        if (channel == null) {
            return "";
        }
        return String.valueOf(channel.getSourceType()) + String.valueOf(channel.getCategoryId());
    }

    private int getListColumnCount() {
        if (DisplayUtils.getScreenWidth(context) > 1080) {
            return 4;
        }
        return 3;
    }


    public List<Channel> getChannelList() {
        return channelList;
    }


    /**
     * Rebuilds both lists: channelList keeps the raw input, allChannels is emptied and refilled
     * with children by filterChannels, and only the rows become display items. The child cache is
     * kept between calls.
     */
    public void setChannels(List<Channel> channels) {
        displayList.clear();
        channelList.clear();
        channelList.addAll(channels);
        allChannels.clear();
        displayList.addAll(buildItems(filterChannels(channels)));
        rebuildList();
    }

    /**
     * Marks the currently playing channel before building items, so the first bind already shows
     * its rank and author; null entries are skipped.
     */
    protected List<ChannelListItem> buildItems(List<Channel> channels) {
        List<ChannelListItem> items = new ArrayList<>();
        markCurrentPlaying(channels);
        for (Channel channel : channels) {
            if (channel == null){
                continue;
            }
            ChannelListItem item = new ChannelListItem();
            item.setChannel(channel);
            // Items use the channel's update time as their sequence and start with view type 50,
            // which getItemType may change.
            item.setSequence(channel.getUpdateTime());
            item.setViewType(50);
            items.add(item);
        }
        return items;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {

        // View types 50, 100 and 200 map to the channel row, the radio item row and the playlist
        // row; other types go to the base adapter.
        if (viewType == 50) {
            return new ChannelViewHolder(inflater.inflate(R.layout.b5r, parent, false), fragment);
        }
        if (viewType == 100) {
            return new RadioItemHolder(inflater.inflate(R.layout.b47, parent, false), fragment);
        }
        if (viewType == 200) {
            return new PlaylistItemHolder(inflater.inflate(R.layout.b41, parent, false), fragment);
        }
        return super.onMakeViewHolder(parent, viewType);
    }

    @Override
    public int getItemType(int position) {
        // Changes a channel item's view type while reading it: tag "跑步电台" gives 100, and sort
        // index -100002 gives 200, which wins when both hold.
        if (getItem(position) != null) {
            if (getItem(position) instanceof ChannelListItem) {
                ChannelListItem channelListItem = (ChannelListItem) getItem(position);
                if (channelListItem != null && channelListItem.getChannel() != null) {
                    Channel channel = channelListItem.getChannel();
                    if ("跑步电台".equals(channel.getChannelTag())) {
                        channelListItem.setViewType(100);
                    }
                    if (channel.getSortIndex() == -100002) {
                        channelListItem.setViewType(200);
                    }
                }
            }
            return getItem(position).getViewType();
        }
        return super.getItemType(position);
    }

    /**
     * Fixed prefix that buildChannelPath places before each channel's tag and name.
     */
    private String getChannelPath() {
        return "/有声电台/我的电台/音乐电台";
    }

    /**
     * Calls listeners in the order they were added, each with the tapped row's position.
     */
    private void notifyListeners(int position) {
        for (OnPositionChangedListener listener : listeners) {
            listener.onPositionChanged(position);
        }
    }

    /**
     * A listener already in the list is not added again.
     */
    public void addListener(OnPositionChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Gets the position of a top-level row the user tapped.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

}
