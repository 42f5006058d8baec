/*
 * Presenter behind a list of saved playlist entries and radio channels. Database reads and writes
 * run on the io scheduler in RxJava chains, and their results reach the view on the main thread;
 * success and error paths call the same view method, with null or false on error. Channel play
 * state lives in each Channel's rank string: "2" is playing, "3" is paused or not started, "0" is
 * idle, and "1" is handled separately when a channel is tapped. The asset fragment's lists are
 * changed in place and then redrawn. Selecting a channel also saves it and its related parent or
 * sibling channels to the channel history.
 */
package com.zaltatro.android.mymusic.playlist.multiselect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.asset.main.ChannelListItem;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.netmusic.radio.util.RadioStatistics;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChannelListPresenter extends BasePresenter implements PlaylistCallbacks.PlaylistActions {
    private PlaylistCallbacks.PlaylistHost view;
    /**
     * Holds only the playEntity request; each new call cancels the previous one, and refresh
     * cancels it separately because it is not added through addSubscription.
     */
    private Subscription subscription;

    /**
     * Set once loadInitial delivers, on success or error, and never reset in this class.
     */
    private boolean songsLoaded = false;
    /**
     * Set once loadChannels delivers, on success or error, and never reset in this class.
     */
    private boolean channelsLoaded = false;

    public ChannelListPresenter(PlaylistCallbacks.PlaylistHost view) {
        this.view = view;
    }

    /**
     * Loads the audios of the given entry and hands them to the view.
     *
     * @param playList 要加入播放列表的歌曲
     * @param path     触发来源
     */
    @Override
    public void playEntity(final SongItem2 playList, final String path) {
        // Cancelling the earlier request first means only the latest entry's audios reach
        // appendAudios.
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
        subscription = Observable.just(playList)
                .subscribeOn(Schedulers.io())
                .map(new Func1<SongItem2, List<KGLongAudio>>() {
                    @Override
                    public List<KGLongAudio> call(SongItem2 songItem2) {
                        // fetchAudioBookPage runs on this io thread; a null response becomes a
                        // null list.
                        AlbumAudioResponse response = AudioBookUtils.fetchAudioBookPage(songItem2, path);
                        List<KGLongAudio> songs = null;
                        if (response != null) {
                            songs = response.getAudios();
                        }
                        // The host's wait runs here on the io thread, so appendAudios is reached
                        // only after it returns.
                        view.waitForFragmentFirstStart();
                        return songs;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGLongAudio>>() {
                    @Override
                    public void call(List<KGLongAudio> audios) {
                        view.appendAudios(audios, playList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error appendAudios still runs, with null audios, so the view gets one
                        // answer per request.
                        view.appendAudios(null, playList);
                    }
                });

    }

    @Override
    public void onListLoaded(final List<SongItem2> songItem2s) {
        // subscribeOn applies to the whole chain wherever it stands, so saveSongs also runs on the
        // io thread.
        Subscription sub = Observable.just(songItem2s)
                .map(new Func1<List<SongItem2>, Boolean>() {
                    @Override
                    public Boolean call(List<SongItem2> items) {
                        // True only when saveSongs returns a positive count.
                        return PlaylistDao.saveSongs(items) > 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean bill) {
                        view.showSongs(bill, songItem2s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed save still shows the list, flagged false.
                        view.showSongs(false, songItem2s);
                    }
                });
        addSubscription(sub);
    }

    @Override
    public void onChannelsLoaded(final List<Channel> channels) {
        Subscription sub = Observable.just(channels)
                .map(new Func1<List<Channel>, Boolean>() {
                    @Override
                    public Boolean call(List<Channel> channels) {
                        // As in onListLoaded, a positive insert count maps to true, and errors
                        // report false with the same list.
                        return ChannelDao.insertChannels(channels) > 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean bill) {
                        view.updateChannels(bill, channels);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.updateChannels(false, channels);
                    }
                });
        addSubscription(sub);
    }

    @Override
    public void loadChannels() {
        // The null item only starts the chain; the query runs on the io thread.
        Subscription sub = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<Channel>>() {
                    @Override
                    public List<Channel> call(Object object) {
                        List<Channel> channels = ChannelDao.getInstance().queryChannels();
                        if (channels != null && channels.size() > 0) {
                            for (Channel mChannel : channels) {
                                // Every loaded channel gets position 1, and recordChannel skips
                                // position-1 channels when it looks for parents and siblings.
                                mChannel.setPosition(1);
                            }
                        }
                        return channels;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {
                        // Before the list is shown, the entry matching the player's current
                        // channel gets its rank and author set.
                        markPlayingChannel(channels, true);
                        channelsLoaded = true;
                        view.showChannelList(channels);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // channelsLoaded is set on error too, so a failed query still counts as
                        // delivered for hasMoreChannels.
                        channelsLoaded = true;
                        view.showChannelList(null);
                    }
                });
        addSubscription(sub);
    }

    @Override
    public boolean canSelectChannel(final Channel tChammel) {
        // Rank "1" is cleared to "0", and the tap does not select the channel.
        if ("1".equals(tChammel.getRank())) {
            setChannelStatus(tChammel, "0");
            //返回false ,不需要选中
            return false;
        }
        // A playing ("2") or paused ("3") channel toggles playback instead of being selected.
        if ("2".equals(tChammel.getRank()) || "3".equals(tChammel.getRank())) {
            //播放或者暂停
            togglePlayback(tChammel);
            return false;
        }
        //修改为非播放状态
        updateChannelStatus(tChammel, "0");
        // By now updateChannelStatus with "0" has reset every entry in both lists to "0"; the
        // passed channel object is set to "0" as well, and the tap selects it.
        setChannelStatus(tChammel, "0");
        return true;
    }

    /**
     * Does nothing unless the playback service is initialized; while it is loading only a toast
     * appears, otherwise play and pause flip and the tapped channel's rank is synced.
     */
    private void togglePlayback(final Channel result) {
        if (PlaybackServiceUtil.isInitialized()) {
            if (PlaybackServiceUtil.isInLoadingMode()) {
                view.getFragment().showToast(R.string.chw);
            } else if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause(50);
            } else {
                PlaybackServiceUtil.play();
            }
            syncPlayingChannel(result);
        }
    }

    private void syncPlayingChannel(Channel selectedChannel) {
        // Acts only while the player is playing channel music and reports a current channel.
        if (selectedChannel != null && PlaybackServiceUtil.isPlayChannelMusic()) {
            Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
            if (channel == null) {
                return;
            }
            // The player's channel is looked up in the list by category id and source type.
            Channel result = findChannel(channel.getCategoryId(), channel.getSourceType());
            if (result != null && channel.getCategoryId() == result.getCategoryId() && channel.getSourceType() == result.getSourceType() && PlaybackServiceUtil.isCurrentUseAudioPlayer()) {
                // The tapped channel ends up "2" when the player is playing and "3" when it is
                // paused or not initialized; this first assignment is always overwritten by the
                // branch below.
                setChannelStatus(selectedChannel, "2");
                if (!PlaybackServiceUtil.isInitialized()) {
                    setChannelStatus(selectedChannel, "3");
                } else if (PlaybackServiceUtil.isPlaying()) {
                    setChannelStatus(selectedChannel, "2");
                } else {
                    setChannelStatus(selectedChannel, "3");
                }
            } else {
                // When the player's channel is not in the list, or another player is in use, the
                // player's own channel object is set idle.
                setChannelStatus(channel, "0");
            }
            // The list is redrawn in both cases.
            view.getAssetFragment().notifyDataSetChanged();
        }
    }

    /**
     * Gives the matching channel (same category id and source type) the status and every other
     * entry "0", first in the channel list and then in the seen-channels list; with status "0"
     * this clears all of them. A null channel or an empty channel list changes nothing, and null
     * entries are skipped.
     */
    private void updateChannelStatus(final Channel selectChannel, final String status) {
        if (selectChannel == null) {
            return;
        }
        List<Channel> channelList = view.getAssetFragment().getChannelList();
        if (channelList == null || channelList.size() == 0) {
            return;
        }
        for (final Channel result : channelList) {
            if (result == null) {
                continue;
            }
            if (result.getCategoryId() == selectChannel.getCategoryId() && result.getSourceType() == selectChannel.getSourceType()) {
                result.setRank(status);
            } else {
                result.setRank("0");
            }
        }

        if (view.getAssetFragment() != null && view.getAssetFragment().getSeenChannels() != null && view.getAssetFragment().getSeenChannels().size() > 0) {
            List<Channel> subList = view.getAssetFragment().getSeenChannels();
            for (int k = 0; k < subList.size(); k++) {
                Channel channel = subList.get(k);
                if (channel != null) {
                    if (channel.getCategoryId() == selectChannel.getCategoryId() && channel.getSourceType() == selectChannel.getSourceType()) {
                        channel.setRank(status);
                    } else {
                        channel.setRank("0");
                    }

                }
            }
        }
    }

    public void setChannelStatus(final Channel channel, final String status) {
        if (channel != null) {
            channel.setRank(status);
        }
    }

    @Override
    public void showTab(int position) {
        // The item at the position must be a ChannelListItem, since the cast throws otherwise.
        Object object = view.getAssetFragment().getItem(position);
        if (object == null) return;
        ChannelListItem channelListItem = (ChannelListItem) object;
        if (channelListItem.getChannel() == null) return;
        Channel channel = channelListItem.getChannel();
        // Only a channel with this one fixed tag opens the radio page; any other channel becomes
        // the clicked channel, the pending one is cleared, and the item plays.
        if (!"跑步电台".equals(channel.getChannelTag())) {
            view.getAssetFragment().setClickedChannel(channel);
            view.getAssetFragment().setPendingChannel(null);
            view.getAssetFragment().playItem(position);
        } else {
            openRadioPage();
        }
    }

    private void openRadioPage() {
        // Without a network an error is shown, and nothing is recorded or opened.
        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showError(1010);
            return;
        }
        RadioStatistics.recordEntry("电台");
        NavigationUtils.startRunningMode(view.getFragment(), true, "电台");
    }

    /**
     * Linear search for the first entry in the asset fragment's channel list with the same
     * category id and source type. A null or empty list gives null, and any exception, such as
     * from a null entry, also ends the search with null.
     */
    public Channel findChannel(final int categoryId, final int sourceType) {
        try {
            List<Channel> list = view.getAssetFragment().getChannelList();
            if (list != null && list.size() > 0) {
                for (int index = 0; index < list.size(); index++) {
                    if (list.get(index).getCategoryId() == categoryId && list.get(index).getSourceType() == sourceType) {
                        return list.get(index);
                    }
                }
            }
        } catch (Exception localException) {
        }
        return null;
    }

    public void addToHistory(final Channel channel) {
        if (DebugLog.enabled) {
            DebugLog.info("添加电台历史记录");
        }
        // Null channels and channels with sort index -1 are not saved.
        if (channel != null && channel.getSortIndex() != -1) {
            ChannelDao.getInstance().saveChannel(channel, true);
        }
    }

    /**
     * 记录选择的Channel
     */
    public void recordChannel(final Channel channel0) {
        // A channel's extra holds its parent's category id, and empty or "0" marks a top-level
        // channel. Only source type 2 gets this family handling; any other source type just saves
        // the channel itself.
        boolean isParent = false;
        if (channel0 == null || channel0.getSourceType() == 2) {
            if (channel0 != null && (TextUtils.isEmpty(channel0.getExtra()) || TextUtils.equals("0", channel0.getExtra()))) {
                // A top-level channel is saved here first and again last, after its children.
                isParent = true;
                addToHistory(channel0);
            }
            List<Channel> list = view.getAssetFragment().getChannelList();
            if (list != null && list.size() > 0) {
                int len = list.size();
                if (isParent) {
                    // Children are entries whose extra equals this channel's category id; e.g.
                    // category 12 collects every entry with extra "12". The list is walked from
                    // the end, and position-1 entries are skipped.
                    for (int index = list.size() - 1; index > -1; --index) {
                        if (list.get(index).getPosition() != 1) {
                            Channel channel = list.get(index);
                            if (TextUtils.equals(channel.getExtra(), "" + channel0.getCategoryId())) {
                                if (DebugLog.enabled) {
                                    DebugLog.debug("ceshi", "isParent 一级电台：" + channel.getChannelName());
                                }
                                addToHistory(channel);
                            }
                        }
                    }
                    addToHistory(channel0);
                } else {
                    // For a child, the parent is saved first: the entry whose category id, as a
                    // string, equals the child's extra, so extra "12" finds category 12.
                    for (int index = list.size() - 1; index > -1; --index) {
                        Channel channel = list.get(index);
                        if (channel.getPosition() != 1 && TextUtils.equals("" + channel.getCategoryId(), "" + channel0.getExtra())) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("ceshi", "一级电台：" + channel.getChannelName());
                            }
                            addToHistory(channel);
                        }
                    }

                    // Then siblings are saved: entries with the same extra, except the channel
                    // itself as told by category id and source type. The channel is saved last.
                    for (int index = len - 1; index > -1; --index) {
                        if (list.get(index).getPosition() != 1) {
                            Channel channel = list.get(index);
                            if (TextUtils.equals(channel.getExtra(), channel0.getExtra()) && (channel.getCategoryId() != channel0.getCategoryId() || channel.getSourceType() != channel0.getSourceType())) {
                                if (DebugLog.enabled) {
                                    DebugLog.debug("ceshi", "二级电台：" + channel.getChannelName());
                                }
                                addToHistory(channel);
                            }
                        }
                    }
                    addToHistory(channel0);
                }
            }
        } else {
            addToHistory(channel0);
        }
    }

    @Override
    public void onChannelSelected(Channel channel) {
        // Selection only records history; the view is not updated here.
        recordChannel(channel);
    }

    private void markPlayingChannel(List<Channel> data, boolean showPlaying) {
        // Returns early on an empty list, when the player has no position (-1), or when it is not
        // playing channel music.
        if (data == null || data.size() == 0) return;
        String trackInfo = PlaybackServiceUtil.getDisplayName();
        if (PlaybackServiceUtil.getPlayPos() == -1 || !PlaybackServiceUtil.isPlayChannelMusic())
            return;
        Channel channel = PlaybackServiceUtil.getCurrentPlayChannel();
        if (channel == null) return;
        for (Channel result : data) {
            if (result == null) continue;
            // Entries that match the player's channel by category id and source type, while the
            // audio player is in use, take the display name as author and rank "2" or "3" by play
            // state.
            if (channel.getCategoryId() == result.getCategoryId() && channel.getSourceType() == result.getSourceType() && PlaybackServiceUtil.isCurrentUseAudioPlayer()) {
                if (TextUtils.isEmpty(trackInfo)) {
                    result.setAuthor(PlaybackServiceUtil.getDisplayName());
                } else {
                    result.setAuthor(trackInfo);
                }
                if (!PlaybackServiceUtil.isInitialized()) {
                    result.setRank("3");
                } else if (PlaybackServiceUtil.isPlaying()) {
                    result.setRank("2");
                } else {
                    result.setRank("3");
                }
                // For a top-level entry (extra empty or "0") the player's channel becomes the
                // clicked channel; for a child it becomes the pending one. The other slot is
                // cleared either way.
                if (TextUtils.isEmpty(result.getExtra()) || "0".equals(result.getExtra())) {
                    view.getAssetFragment().setClickedChannel(channel);
                    view.getAssetFragment().setPendingChannel(null);
                } else {
                    view.getAssetFragment().setClickedChannel(null);
                    view.getAssetFragment().setPendingChannel(channel);
                }
            }
        }
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (DebugLog.enabled) DebugLog.info("abc log RadioListFragment接收到action" + action);
        // Metadata, play-state and playdata-init broadcasts only redraw the list.
        if ("com.zaltatro.android.music.metachanged".equals(action)) {
            view.getAssetFragment().notifyDataSetChanged();
        } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
            view.getAssetFragment().notifyDataSetChanged();
        } else if ("com.zaltatro.android.music.playerror".equals(action)) {
            // A play error clears both clicked and pending channels before redrawing, as the
            // clean-channel action does.
            view.getAssetFragment().setClickedChannel(null);
            view.getAssetFragment().setPendingChannel(null);
            view.getAssetFragment().notifyDataSetChanged();
        } else if ("android.kugou.fm.playdata.complete.init".equals(action)) {
            //返回电台播放歌曲数据初始化完成的广播
            view.getAssetFragment().notifyDataSetChanged();
        } else if ("com.zaltatro.android.action.clean_channel".equals(action)) {
            view.getAssetFragment().setClickedChannel(null);
            view.getAssetFragment().setPendingChannel(null);
            view.getAssetFragment().notifyDataSetChanged();
        } else if ("com.zaltatro.android.action.change_channel".equals(action)) {
            // The channel carried in the intent is split as in markPlayingChannel: a top-level
            // channel becomes clicked and a child becomes pending. A missing channel clears both.
            Channel channel = intent.getParcelableExtra("channel");
            if (channel != null) {
                if (TextUtils.isEmpty(channel.getExtra()) || "0".equals(channel.getExtra())) {
                    view.getAssetFragment().setClickedChannel(channel);
                    view.getAssetFragment().setPendingChannel(null);
                } else {
                    view.getAssetFragment().setClickedChannel(null);
                    view.getAssetFragment().setPendingChannel(channel);
                }
            } else {
                view.getAssetFragment().setClickedChannel(null);
                view.getAssetFragment().setPendingChannel(null);
            }
            view.getAssetFragment().notifyDataSetChanged();
        }
    }

    @Override
    public void showChannels(List<Channel> channels) {
    }

    @Override
    public boolean hasMoreChannels() {
        // True only after both loadInitial and loadChannels have delivered, on success or error.
        return channelsLoaded && songsLoaded;
    }

    @Override
    public void loadInitial() {
        Subscription sub = Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, List<SongItem2>>() {
                    @Override
                    public List<SongItem2> call(Integer page) {
                        // Always loads page 0 for the current valid user id, with a null third
                        // argument.
                        List<SongItem2> songItem2List = PlaylistDao.queryList(UserPrefs.getValidUserId(), page, null);
                        view.waitForFragmentFirstStart();
                        return songItem2List;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SongItem2>>() {
                    @Override
                    public void call(List<SongItem2> songItem2s) {
                        // songsLoaded is set on both paths.
                        songsLoaded = true;
                        view.showSongList(songItem2s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        songsLoaded = true;
                        view.showSongList(null);
                    }
                });
        addSubscription(sub);
    }

    @Override
    public void refresh() {
        // Cancels the base class's subscriptions and the separately held playEntity request; the
        // loaded flags are left as they are.
        super.unsubscribe();
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
    }
}
