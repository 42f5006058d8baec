/*
 * Presenter for a channel picker: onRefresh loads the user's playlist items and onReload loads
 * saved channels, each on the IO scheduler, tracking progress in its own ProgramLoadState and
 * delivering results to the view on the main thread. Playback broadcasts and taps update the
 * controller's pending and selected channel and the string rank on Channel objects ("1" chosen,
 * "2" playing, "3" paused or not initialized, "0" otherwise), which the view shows after
 * refreshState. Taps on channels with source type 2 also save related parent or child channels to
 * the channel table through recordChannelHistory.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.ChannelPickerContract;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.program.event.HistoryClearedEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RadioListPresenter extends BasePresenter implements ChannelPickerContract.ChannelPickerPresenter {
    /**
     * Set to 1 while onRefresh runs, 3 on success and 2 on error, and returned by getFirstPage.
     */
    private ProgramLoadState loadState = new ProgramLoadState();
    /**
     * The same 1, 3, 2 states for onReload, returned by getNextPage.
     */
    private ProgramLoadState refreshState = new ProgramLoadState();
    private ChannelPickerContract.ChannelPickerView view;

    public RadioListPresenter(ChannelPickerContract.ChannelPickerView view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        // Clears the playlist and channel tables and posts HistoryClearedEvent on the IO
        // scheduler; the subscription is registered with addSubscription and has no result
        // handlers.
        addSubscription(Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                PlaylistDao.clearAll();
                ChannelDao.getInstance().clearChannels();
                EventBus.getDefault().post(new HistoryClearedEvent());
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe());
    }

    @Override
    public void onRefresh() {
        loadState.setState(1);
        addSubscription(Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<SongItem2>>() {
                    @Override
                    public List<SongItem2> call(Object o) {
                        List<SongItem2> song = PlaylistDao.queryList(UserPrefs.getValidUserId(), -1, null);
                        // onRetry is invoked inside the mapping step, before the list is passed on
                        // to the main thread.
                        view.onRetry();
                        return song;

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SongItem2>>() {
                    @Override
                    public void call(List<SongItem2> songItem2s) {
                        loadState.setState(3);
                        view.showChannels(songItem2s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the view gets null, so it has to accept a null list.
                        loadState.setState(2);
                        view.showChannels(null);
                    }
                }));
    }

    @Override
    public void onReload() {
        refreshState.setState(1);
        addSubscription(Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<Channel>>() {
                    @Override
                    public List<Channel> call(Object o) {
                        List<Channel> channelList = ChannelDao.getInstance().queryChannels();
                        if (channelList != null && channelList.size() > 0) {
                            for (Channel channel : channelList) {
                                // Position 1 marks these loaded channels, and
                                // recordChannelWithParents skips entries with position 1 when it
                                // scans for related channels.
                                channel.setPosition(1);
                            }
                        }
                        view.onRetry();
                        return channelList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channelList) {
                        refreshState.setState(3);
                        // Ranks and pending or selected state are set before the list is shown, so
                        // the playing channel appears with its state on first display.
                        syncPlayingState(channelList, true);
                        view.showSelectedChannels(channelList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        refreshState.setState(2);
                        view.showSelectedChannels(null);
                    }
                }));
    }

    @Override
    public void onTabSelected(int position) {
        // The controller's item is cast to ChannelListItem; rows without a channel are ignored.
        ChannelListItem listItem = (ChannelListItem) view.getController().getItem(position);
        if (listItem != null && listItem.getChannel() != null) {
            Channel channel = listItem.getChannel();
            // Channels with the running-radio tag are played without being marked as the pending
            // channel.
            if (!"跑步电台".equals(channel.getChannelTag())) {
                view.getController().setPendingChannel(channel);
                view.getController().setSelectedChannel(null);
            }
            view.getController().playItem(position);
        }
    }

    /**
     * 处理音乐广播相关上下文，实现UI自动同步的功能
     */
    @Override
    public void onActivityResult(Context context, Intent intent) {
        // Each known action ends with refreshState; error and clean actions clear both pending and
        // selected channels first, and unknown actions do nothing.
        String action = intent.getAction();
        if (DebugLog.isDebug)
            DebugLog.log("dev log RadioListFragment接收到action" + action);

        if ("com.zaltatro.android.music.metachanged".equals(action)) {
            view.getController().refreshState();
        } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
            view.getController().refreshState();
        } else if ("com.zaltatro.android.music.playerror".equals(action)) {
            // 播放错误，就把等待状态去掉
            view.getController().setPendingChannel(null);
            view.getController().setSelectedChannel(null);
            view.getController().refreshState();
        } else if ("android.kugou.fm.playdata.complete.init".equals(action)) {
            view.getController().refreshState();
        } else if ("com.zaltatro.android.action.clean_channel".equals(action)) {
            view.getController().setPendingChannel(null);
            view.getController().setSelectedChannel(null);
            view.getController().refreshState();
        } else if ("com.zaltatro.android.action.change_channel".equals(action)) {
            Channel channel = intent.getParcelableExtra("channel");
            if (channel != null) {
                // An empty or "0" extra means a top-level channel, which becomes pending; any
                // other extra makes it the selected channel instead.
                if (TextUtils.isEmpty(channel.getExtra()) || "0".equals(channel.getExtra())) {
                    view.getController().setPendingChannel(channel);
                    view.getController().setSelectedChannel(null);
                } else {
                    // 二级电台
                    view.getController().setPendingChannel(null);
                    view.getController().setSelectedChannel(channel);
                }
            } else {
                // A change broadcast without a channel clears both states.
                view.getController().setPendingChannel(null);
                view.getController().setSelectedChannel(null);
            }
            view.getController().refreshState();
        }
    }

    @Override
    public ProgramLoadState getFirstPage() {
        return loadState;
    }

    @Override
    public ProgramLoadState getNextPage() {
        return refreshState;
    }

    /**
     * 处理电台列表的播放状态
     */
    private void syncPlayingState(List<Channel> mChannelUserDatas, boolean isMyChannel) {
        // Returns early for an empty list, when nothing is at a play position, when the player is
        // not playing channel music, or when there is no current channel.
        if (mChannelUserDatas == null || mChannelUserDatas.size() == 0) {
            return;
        }

        String displayName = PlaybackServiceUtil.getDisplayName();
        if (PlaybackServiceUtil.getPlayPos() == -1
                || !PlaybackServiceUtil.isPlayChannelMusic()) {
            // 没有播放
            return;
        }

        // 设置播放状态
        Channel currentPlayChannel = PlaybackServiceUtil
                .getCurrentPlayChannel();
        if (currentPlayChannel == null) {
            return;
        }

        for (Channel channel : mChannelUserDatas) {
            if (channel == null)
                continue;
            // A list entry matches when category id and source type both equal the current
            // channel's and the audio player is in use; each match is updated, not just the first.
            if (currentPlayChannel.getCategoryId() == channel.getCategoryId()
                    && currentPlayChannel.getSourceType() == channel
                    .getSourceType()
                    && PlaybackServiceUtil.isCurrentUseAudioPlayer()) {
                // When the display name read above is empty it is read once more from the playback
                // service.
                if (TextUtils.isEmpty(displayName)) {
                    channel.setAuthor(PlaybackServiceUtil.getDisplayName());
                } else {
                    channel.setAuthor(displayName);
                }

                // The rank becomes "2" only when the player is initialized and playing, and "3" in
                // every other case.
                if (!PlaybackServiceUtil.isInitialized()) {
                    channel.setRank("3");
                } else {
                    if (PlaybackServiceUtil.isPlaying()) {
                        channel.setRank("2");
                    } else {
                        channel.setRank("3");
                    }
                }

                // The current channel, not the list entry, is passed to the controller, as pending
                // for a top-level entry or selected for a sub channel.
                if (TextUtils.isEmpty(channel.getExtra()) || "0".equals(channel.getExtra())) {
                    view.getController().setPendingChannel(currentPlayChannel);
                    view.getController().setSelectedChannel(null);
                } else {
                    // 二级电台
                    view.getController().setPendingChannel(null);
                    view.getController().setSelectedChannel(currentPlayChannel);
                }
            }
        }
    }

    /**
     * 处理电台点击：播放中或暂停时切换播放状态
     */
    @Override
    public boolean isChannelSelected(Channel channel) {
        // Example: a rank of null or "0" becomes "1" here and in both controller lists, with every
        // other entry reset to "0", and true is returned; tapping again with "1" resets it to "0"
        // and returns false.
        if ("1".equals(channel.getRank())) {
            setChannelState(channel, "0");
            return false;
        } else if ("2".equals(channel.getRank()) || "3".equals(channel.getRank())) {
            togglePlay(channel);
            return false;
        } else {
            updateChannelStates(channel, "1");
            setChannelState(channel, "1");

            return true;
        }
    }

    private void togglePlay(Channel channel) {
        // Nothing happens unless the player is initialized; in loading mode a toast is shown
        // instead of toggling, but the rank is refreshed either way.
        if (PlaybackServiceUtil.isInitialized()) {
            if (PlaybackServiceUtil.isInLoadingMode()) {
                view.getFragment().showToast(R.string.chw);
            } else {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause(50);
                } else {
                    PlaybackServiceUtil.play();
                }
            }
            refreshPlayingChannel(channel);
        }
    }

    public void setChannelState(Channel selectChannel, String state) {
        if (selectChannel != null) {
            selectChannel.setRank(state);
        }
    }

    /**
     * 根据播放状态刷新数据中的播放状态
     */
    private void refreshPlayingChannel(Channel channel) {
        // Rank is set on the tapped channel, not the one found in the list. If the playing channel
        // is not in the list, the tapped channel is reset to "0".
        if (channel == null || !PlaybackServiceUtil.isPlayChannelMusic()) {
            return;
        }
        Channel id = PlaybackServiceUtil
                .getCurrentPlayChannel();
        if (id == null) {
            return;
        }

        // The tapped channel ends with "2" when the current channel is in the controller's list,
        // the audio player is used and playback is running, "3" when paused or not initialized,
        // and "0" otherwise.
        Channel pendingChannel = findChannel(id.getCategoryId(), id.getSourceType());
        if (pendingChannel != null &&
                (id.getCategoryId() == pendingChannel.getCategoryId() &&
                        id.getSourceType() == pendingChannel.getSourceType())
                && PlaybackServiceUtil.isCurrentUseAudioPlayer()) {
            setChannelState(channel, "2");
            if (!PlaybackServiceUtil.isInitialized()) {
                setChannelState(channel, "3");
            } else {
                if (PlaybackServiceUtil.isPlaying()) {
                    setChannelState(channel, "2");
                } else {
                    setChannelState(channel, "3");
                }
            }

        } else {
            setChannelState(channel, "0");
        }
        // Runs only when a current channel was found; the early returns above skip this refresh.
        view.getController().refreshState();
    }

    /**
     * 查询电台数据
     */
    public Channel findChannel(int categoryId, int sourceType) {

        // Linear scan returning the first entry with both ids equal; any exception during the
        // scan, such as a null entry, makes it return null.
        try {
            List<Channel> mChannelUserDatas = view.getController().getChannelList();
            if (mChannelUserDatas != null && mChannelUserDatas.size() > 0) {
                for (int i = 0; i < mChannelUserDatas.size(); i++) {
                    if (mChannelUserDatas.get(i).getCategoryId() == categoryId
                            && mChannelUserDatas.get(i).getSourceType() == sourceType) {
                        return mChannelUserDatas.get(i);
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 刷新页面显示的播放状态
     */
    private void updateChannelStates(Channel channel, String state) {
        // Entries matching both ids get the given state and every other non-null entry gets "0",
        // in the sub channel list and in the all-channels list.
        if (channel == null) {
            return;
        }
        List<Channel> mSubChannelDatas = view.getController().getSubChannels();
        // Sub channels, when present, are updated before the all-channels list.
        if (mSubChannelDatas != null) {
            for (Channel item : mSubChannelDatas) {
                if (item == null) {
                    continue;
                }
                if (item.getCategoryId() == channel.getCategoryId()
                        && item.getSourceType() == channel.getSourceType()) {
                    item.setRank(state);
                } else {
                    item.setRank("0");
                }
            }
        }
        if (view.getController() != null && view.getController().getAllChannels() != null &&
                view.getController().getAllChannels().size() > 0) {
            List<Channel> mAllChannelDatas = view.getController().getAllChannels();
            for (int i = 0; i < mAllChannelDatas.size(); i++) {
                Channel item = mAllChannelDatas.get(i);
                if (item == null) {
                    continue;
                }
                if (item.getCategoryId() == channel.getCategoryId()
                        && item.getSourceType() == channel.getSourceType()) {
                    item.setRank(state);
                } else {
                    item.setRank("0");
                }
            }
        }
    }

    @Override
    public void onChannelClick(Channel mSelectedChannel) {
        recordChannelWithParents(mSelectedChannel);
    }

    /**
     * 记录电台播放历史，二级电台同时记录相关的一级电台
     */
    public void recordChannelWithParents(Channel item) {
        // A channel whose source type is not 2 is saved directly; other channels, and a null item,
        // take the related-channel branch.
        if (item != null && item.getSourceType() != 2) {//非二级电台
            recordChannelHistory(item);
        } else {  //二级电台
            boolean isParent = false;
            // An empty or "0" extra marks a parent: it is saved, then every listed entry without
            // position 1 whose extra equals its category id, then the parent again.
            if (item != null && (TextUtils.isEmpty(item.getExtra()) || TextUtils.equals("0", item.getExtra()))) {
                //电台为父电台
                isParent = true;
                recordChannelHistory(item);
            }
            List<Channel> mAllChannelDatas = view.getController().getChannelList();
            if (mAllChannelDatas != null && mAllChannelDatas.size() > 0) {
                int len = mAllChannelDatas.size();
                if (isParent) {//父电台
                    for (int i = mAllChannelDatas.size() - 1; i > -1; i--) {
                        if (mAllChannelDatas.get(i).getPosition() != 1) {
                            Channel c = mAllChannelDatas.get(i);
                            if (TextUtils.equals(c.getExtra(), "" + item.getCategoryId())) {
                                if (DebugLog.isDebug)
                                    DebugLog.logTag("ceshi", "isParent 一级电台：" + c.getChannelName());
                                recordChannelHistory(c);
                            }
                        }
                    }
                    recordChannelHistory(item);
                } else {
                    // For a child, listed entries without position 1 sharing its extra are saved,
                    // then the entry whose category id equals that extra; e.g. extra "3" saves all
                    // entries with extra "3", then the entry with category id 3. The child itself
                    // is saved only if it appears among those entries.
                    for (int i = len - 1; i > -1; i--) {
                        if (mAllChannelDatas.get(i).getPosition() != 1) {
                            Channel c = mAllChannelDatas.get(i);
                            if (TextUtils.equals(c.getExtra(), item.getExtra())) {
                                if (DebugLog.isDebug)
                                    DebugLog.logTag("ceshi", "二级电台：" + c.getChannelName());
                                recordChannelHistory(c);
                            }
                        }
                    }
                    for (int i = mAllChannelDatas.size() - 1; i > -1; i--) {
                        Channel c = mAllChannelDatas.get(i);
                        if (c.getPosition() != 1 &&
                                TextUtils.equals(c.getCategoryId() + "", item.getExtra() + "")) {
                            if (DebugLog.isDebug)
                                DebugLog.logTag("ceshi", "一级电台：" + c.getChannelName());
                            recordChannelHistory(c);
                        }
                    }
                }
            }


        }
    }

    /**
     * 添加电台历史记录
     */
    public void recordChannelHistory(Channel channel) {

        // Skips null channels and channels with sort index -1, such as those built in
        // ProgramNetContentGainer.loadChannelSongs; saveChannel is called with true for the rest.
        if (DebugLog.isDebug) DebugLog.log("添加电台历史记录");

        if (channel == null) {
            return;
        }
        if (channel.getSortIndex() == -1) {
            return;
        }
        ChannelDao.getInstance().saveChannel(channel, true);
    }

    /**
     * Adds nothing to the base class teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
