/*
 * Shows the playback service's queue as a vertical list, with a play-mode toggle, a blurred cover
 * background and per-row play, remove and collect actions. The queue array from
 * PlaybackServiceUtil is copied into musicWrappers, which PlayQueueAdapter renders. Row callbacks
 * reach itemListener, which does the service work on IO threads and returns to the main thread
 * with single-row updates keyed by string payloads. A broadcast receiver, registered in
 * onActivityCreated and released with both stored subscriptions in onDestroyView, keeps the
 * selection, play state, collect state and queue in step with the service.
 */
package com.zaltatro.android.app.remixflutter.view.queue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.bridge2.ClickThrottle;
import com.zaltatro.android.app.remixflutter.comment.BooleanHolder;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.view.BitmapHolder;
import com.zaltatro.android.app.remixflutter.view.BitmapTranscoder;
import com.zaltatro.android.app.remixflutter.view.PlayerBgImageView;
import com.zaltatro.android.app.remixflutter.view.Size;
import com.zaltatro.android.app.remixflutter.view.blur.BlurBitmapTarget;
import com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment;
import com.zaltatro.android.app.remixflutter.view.player_fragment.background.Refreshable;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.android.netmusic.bills.special.superior.loader.SongAvatarLoader;
import com.zaltatro.framework.avatar.protocol.search.entity.AvatarResult;
import com.zaltatro.framework.avatar.entity.AvatarImage;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(139093153)
public class RemixPlayQueueFragment extends DelegateFragment {
    /**
     * Message code that QueueHandler checks; on a match the handler only logs.
     */
    private static final int REFRESH_QUEUE = 99;
    /**
     * Created in onActivityCreated; holds this fragment through a weak reference.
     */
    private QueueHandler refreshHandler;

    View rootView;
    private QueueRecyclerView queueRecyclerView;
    private KGTransImageButton playModeButton;
    private TextView playModeText;
    private LinearLayoutManager layoutManager;
    private PlayQueueAdapter adapter;
    private View defaultBgView;
    public PlayerBgImageView bgImageView;
    private KGTransImageButton closeButton;
    /**
     * Refreshed when the close button is clicked or gets a back-key press.
     */
    private Refreshable localListenIcon;
    /**
     * Mutable copy of the service queue. removeTrack edits it in place, and the metachanged branch
     * compares its size with the service queue size to detect songs inserted from elsewhere.
     */
    private List<KGMusicWrapper> musicWrappers;

    /**
     * Set by removeTrack so the metachanged broadcast that follows a removal does not trigger a
     * full reload on the size mismatch; cleared on the next metachanged.
     */
    private boolean isInserting;
    private boolean isPlaying;
    /**
     * Index in musicWrappers of the song now playing, resolved by mix id in findQueueIndex.
     */
    private int currentPlayPos;
    /**
     * Row waiting for a collect result. updateCollectState consumes it and resets it to null/0;
     * with a null wrapper it falls back to the current song.
     */
    private KGMusicWrapper pendingWrapper;
    private int pendingPosition;
    /**
     * Kept so onDestroyView can cancel pending work that would otherwise touch released views.
     */
    private Subscription indexSubscription;
    private Subscription avatarSubscription;

    int someVar;

    /**
     * Combines favourite state and playing state into one of four payloads for the current play
     * position, so the adapter redraws only that row's icons. The four branches cover every
     * true/false combination, so a payload is always set.
     */
    public void refreshPlayStatus() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        boolean collected = FavTagHelper.isFav(wrapper.getHash(), wrapper.getMixId());
        int pos = PlaybackServiceUtil.getPlayPos();
        String payload = null;
        if (!collected && PlaybackServiceUtil.isPlaying()) {
            payload = "uncollectAndPlay";
        } else if (collected && PlaybackServiceUtil.isPlaying()) {
            payload = "discollectAndPlay";
        } else if (collected && !PlaybackServiceUtil.isPlaying()) {
            payload = "discollectAndPause";
        } else if (!collected && !PlaybackServiceUtil.isPlaying()) {
            payload = "uncollectAndPause";
        }
        adapter.notifyItemChanged(pos, payload);
        if (DebugLog.isDebug) DebugLog.debug("RemixPlayQueueFragment", "onPageShow : playstatus: " + payload);
        refreshPlayModeViews();
    }

    /**
     * REPEAT_SINGLE and RANDOM get their own icon and label; any other mode shows the list-loop
     * ones.
     */
    private void refreshPlayModeViews() {
        int playModeIcon = PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_SINGLE ? R.drawable.fdp : (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM ? R.drawable.fdo : R.drawable.fdn);
        playModeButton.setImageResource(playModeIcon);
        String text = PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_SINGLE ? "单曲循环" : (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM ? "随机播放" : "列表循环");
        playModeText.setText(text);
    }

    public void setListener(Refreshable mRefreshable) {
        localListenIcon = mRefreshable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here. Views are looked up later in initViews, which runs from
        // onActivityCreated.
        rootView = inflater.inflate(R.layout.cag, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
        // Read before initViews so the new adapter can mark this row as selected.
        currentPlayPos = PlaybackServiceUtil.getPlayPos();
        refreshHandler = new QueueHandler(this);
        registerReceiver();
        initViews();
        // Restores the int that onSaveInstanceState writes under "someVar".
        if (savedInstanceState != null) {
            someVar = savedInstanceState.getInt("someVar", 0);
            if (DebugLog.isDebug) DebugLog.debug("RemixPlayQueueFragment", "onActivityCreated : someVar " + someVar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (DebugLog.isDebug) DebugLog.debug("RemixPlayQueueFragment", "onActivityCreated : 重新恢复");
            // Always stores the constant 4 under the key that onActivityCreated reads back.
            outState.putInt("someVar", 4);
        }
    }

    /**
     * Builds the list, wires the close and play-mode buttons, then syncs the collect icon,
     * background, scroll position and mode labels to the current song.
     */
    private void initViews() {
        queueRecyclerView = (QueueRecyclerView) findViewById(R.id.lr5);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        queueRecyclerView.setLayoutManager(layoutManager);
        // Arrays.asList gives a fixed-size list, so it is wrapped in an ArrayList; this lets
        // removeTrack call remove without touching the service's array.
        musicWrappers = toWrapperList(PlaybackServiceUtil.getQueueWrapper());
        adapter = new PlayQueueAdapter(musicWrappers, itemListener);
        queueRecyclerView.setHasFixedSize(true);
        adapter.setSelectedPosition(currentPlayPos);
        queueRecyclerView.setAdapter(adapter);
        closeButton = (KGTransImageButton) findViewById(R.id.lqt);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so an analytics failure never stops the click from
                // being handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                onBackButtonClick(v);
            }

            /**
             * 返回按钮点击事件
             */
            public void onBackButtonClick(View v) {
                if (localListenIcon != null) {
                    localListenIcon.refresh();
                }
            }
        });
        // Consumes the back key only when a Refreshable is set. Otherwise it returns false so the
        // key keeps propagating.
        closeButton.setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (localListenIcon != null) {
                            localListenIcon.refresh();
                            return true;
                        }
                    }
                    return false;
                });
        defaultBgView = findViewById(R.id.lox);
        bgImageView = (PlayerBgImageView) findViewById(R.id.lov);
        playModeButton = (KGTransImageButton) findViewById(R.id.lpq);
        playModeText = (TextView) findViewById(R.id.lr6);
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                onPlayModeClick(v);
            }

            /**
             * 播放模式切换
             */
            public void onPlayModeClick(View v) {
                int width = 0;
                int height = 0;
                Size queueShowEvent = new Size();
                // Cycles REPEAT_ALL to single (2), single to random (3), and anything else to list
                // loop (1). The Size event carries width 2 as a mode-change marker and the new
                // mode in height. For example, leaving REPEAT_ALL posts width 2 and height 1.
                if (PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_ALL) {
                    PlaybackServiceUtil.setPlayMode(2);
                    playModeButton.setImageResource(R.drawable.fdp);
                    playModeText.setText("单曲循环");
                    width = 2;
                    height = 1;
                } else if (PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_SINGLE) {
                    PlaybackServiceUtil.setPlayMode(3);
                    playModeButton.setImageResource(R.drawable.fdo);
                    playModeText.setText("随机播放");
                    width = 2;
                    height = 2;
                } else {
                    PlaybackServiceUtil.setPlayMode(1);
                    playModeButton.setImageResource(R.drawable.fdn);
                    playModeText.setText("列表循环");
                    width = 2;
                    height = 0;
                }
                // Size is reused as an EventBus message; removeTrack posts one with width 1 for a
                // queue change.
                queueShowEvent.width = width;
                queueShowEvent.height = height;
                EventBus.getDefault().post(queueShowEvent);
                RemixTraceTask task = new RemixTraceTask(RemixStatEvent.SERIAL_MODE_PLAYLIST_ITEM_CLICK);
                DataReporter.reportTrace(task);
            }
        });

        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        updateCollectState(wrapper, PlaybackServiceUtil.getPlayPos());
        loadBackground(wrapper);
        scrollToPlayPos(layoutManager, queueRecyclerView, PlaybackServiceUtil.getPlayPos());
        refreshPlayModeViews();
    }

    private void scrollToPlayPos(LinearLayoutManager manager, RecyclerView view, int pos) {
        // Positions are adapter indexes; getChildAt takes an index relative to the first visible
        // child.
        int firstPos = manager.findFirstVisibleItemPosition();
        int lastPos = manager.findLastVisibleItemPosition();
        // Targets at or above the first visible row, or below the last one, use scrollToPosition.
        // A visible target is scrolled by its top offset so it lands at the top. For example, with
        // rows 3 to 8 visible and pos 5, child 2's top is the scroll distance.
        if (pos <= firstPos) {
            view.scrollToPosition(pos);
        } else if (pos <= lastPos) {
            int top = view.getChildAt(pos - firstPos).getTop();
            view.scrollBy(0, top);
        } else {
            view.scrollToPosition(pos);
        }

    }

    /**
     * A null wrapper, music or album URL leaves the background unchanged.
     */
    private void loadBackground(KGMusicWrapper wrapper) {
        if (wrapper != null) {
            KGMusic music = wrapper.getMusic();
            if (music != null && music.getAlbumImageUrl() != null) {
                // Fills the size placeholder. For example, "a/{size}/b.jpg" becomes "a/480/b.jpg".
                // An empty result shows the default background view.
                String imgUrl = music.getAlbumImageUrl().replace("{size}", "480");
                if (TextUtils.isEmpty(imgUrl)) {
                    defaultBgView.setVisibility(View.VISIBLE);
                } else {
                    defaultBgView.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(imgUrl)) {
                    defaultBgView.setVisibility(View.VISIBLE);
                } else if (imgUrl.equals("h5")) {
                    loadAvatarBackground(wrapper, bgImageView, defaultBgView);
                } else {
                    defaultBgView.setVisibility(View.GONE);
                    // Glide decodes the bitmap, BitmapTranscoder wraps it in a BitmapHolder, and
                    // BlurBitmapTarget draws it into bgImageView.
                    BlurBitmapTarget target = new BlurBitmapTarget(bgImageView);
                    com.bumptech.glide.Glide.with(getContext()).load(imgUrl).asBitmap()
                            .transcode(new BitmapTranscoder(getActivity()), BitmapHolder.class).into(target);
                }
            }
        }
    }

    /**
     * Requests song avatars on an IO thread and loads the first image's URL on the main thread. No
     * images, or a failed request, shows the default background view.
     */
    private void loadAvatarBackground(KGMusicWrapper wrapper, PlayerBgImageView bgImageView, View defaultBgView) {
        avatarSubscription = Observable.create(new Observable.OnSubscribe<List<AvatarImage>>() {
            @Override
            public void call(Subscriber<? super List<AvatarImage>> subscriber) {
                // Exceptions are caught, so the stream emits null instead of erroring, and the
                // success handler picks the default background.
                List<AvatarImage> ava = null;
                try {
                    AvatarResult result = new SongAvatarLoader().requestAvatar(wrapper.getHash(), wrapper.getDisplayName());
                    ava = result == null ? null : result.avatarImages;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(ava);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AvatarImage>>() {
                    @Override
                    public void call(List<AvatarImage> avatarImages) {
                        if (avatarImages != null && avatarImages.size() > 0) {
                            defaultBgView.setVisibility(View.GONE);
                            String newUrl = avatarImages.get(0).getUrl();
                            BlurBitmapTarget target = new BlurBitmapTarget(bgImageView);
                            com.bumptech.glide.Glide.with(getActivity()).load(newUrl).asBitmap()
                                    .transcode(new BitmapTranscoder(getActivity()), BitmapHolder.class).into(target);
                        } else {
                            defaultBgView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            ToastUtils.showText(throwable.toString());
                        }
                        DebugLog.printException(throwable);
                        // Posted to the view so the visibility change runs on its UI thread.
                        defaultBgView.post(new Runnable() {
                            @Override
                            public void run() {
                                defaultBgView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    /**
     * Posted to the RecyclerView so the rebuild runs on the main thread after pending layout. It
     * replaces the list and adapter wholesale, takes the selection from the service's play
     * position, and reloads the background.
     */
    private void refreshQueue() {
        queueRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                musicWrappers = toWrapperList(PlaybackServiceUtil.getQueueWrapper());
                adapter = new PlayQueueAdapter(musicWrappers, itemListener);
                adapter.setSelectedPosition(PlaybackServiceUtil.getPlayPos());
                queueRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                loadBackground(PlaybackServiceUtil.getCurKGMusicWrapper());
            }
        });
    }

    /**
     * Returns a new mutable list in every case. When CollectionUtils reports the array empty, the
     * list is empty.
     */
    private List<KGMusicWrapper> toWrapperList(KGMusicWrapper[] wrappers) {
        List<KGMusicWrapper> list = new ArrayList<>();
        if (!CollectionUtils.isNotEmpty(wrappers)) return list;
        list.addAll(Arrays.asList(wrappers));
        return list;
    }

    /**
     * Plays by index on an IO thread. The index is a musicWrappers position and is passed to the
     * service as a queue index. The subscription is kept so onDestroyView can cancel it.
     */
    private void playSongAt(int position) {
        indexSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                PlaybackServiceUtil.playByIndex(position);
                if (DebugLog.isDebug)
                    DebugLog.debug("comment_sample", "openSongsByIndex : " + position);
                subscriber.onCompleted();
            }

        })
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Adapter row callbacks for a tap on the row, a tap on its more button (which removes the
     * track) and a tap on its collect button.
     */
    private PlayQueueAdapter.Listener itemListener = new PlayQueueAdapter.Listener() {
        @Override
        public void onItemClick(KGMusicWrapper wrapper, int position) {
            playSongAt(position);
        }

        @Override
        public void onMoreClick(KGMusicWrapper wrapper, int position) {
            RemixTraceTask task = new RemixTraceTask(RemixStatEvent.SERIAL_MODE_PLAYLIST_CLICK);
            task.svar1 = String.valueOf(wrapper.getMixId());
            DataReporter.reportTrace(task);
            removeTrack(position);
        }

        @Override
        public void onCollectClick(KGMusicWrapper wrapper, int position) {
            // Young mode blocks collecting with a toast, before any trace is reported.
            if (YoungModeManager.isYoungModeOn()) {
                ToastUtils.showToast(KGApplication.getContext(), "青少年模式下不可使用该功能。");
                return;
            }
            RemixTraceTask task = new RemixTraceTask(RemixStatEvent.SERIAL_MODE_PLAYLIST_BUTTON_CLICK);
            task.svar1 = String.valueOf(wrapper.getMixId());
            DataReporter.reportTrace(task);
            collectAfterLogin(wrapper, position);
        }
    };

    /**
     * The service removes the track on an IO thread. Then, on the main thread, the same index is
     * dropped from musicWrappers and the selection is re-read from the service. Removing index 2
     * of 5 leaves 4 items, and notifyItemRangeChanged rebinds rows from 2 on so their stored
     * positions stay correct.
     */
    private void removeTrack(int position) {
        // Marks the size mismatch seen by the next metachanged broadcast as a removal, so the
        // queue is not reloaded.
        isInserting = true;
        Observable.just(position).map(new Func1<Integer, Void>() {
            @Override
            public Void call(Integer integer) {
                // Equal start and end indexes remove exactly one track.
                PlaybackServiceUtil.removeTracks(integer, integer);
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                int currentPositon = PlaybackServiceUtil.getPlayPos();
                musicWrappers.remove(position);
                adapter.setSelectedPosition(currentPositon);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, musicWrappers.size()); /*保持正常删除动画同时，数据正常*/
                // An emptied queue posts BooleanHolder(true). Every removal also posts a Size with
                // width 1.
                if (!CollectionUtils.isNotEmpty(musicWrappers)) {
                    EventBus.getDefault().post(new BooleanHolder(true));
                }
                Size queueEvent = new Size();
                queueEvent.width = 1;
                EventBus.getDefault().post(queueEvent);
            }
        });
    }

    /**
     * Stores the row as pending, then collects at once when logged in. Otherwise it opens login
     * and posts a LoginCompleteEvent whose runnable runs after login. The runnable re-checks
     * login, marks an already-favourited song at once and clears pending, or else submits the
     * request.
     */
    private void collectAfterLogin(KGMusicWrapper wrapper, int position) {
        pendingWrapper = wrapper;
        pendingPosition = position;
        if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragment(getContext(), "播放");
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (!UserPrefs.isLogin()) {
                        return;
                    }
                    String hashvalue = wrapper.getHash();
                    long collectId = wrapper.getMixId();
                    if (FavTagHelper.isFav(hashvalue, collectId)) {
                        adapter.notifyItemChanged(position, "discollect");
                        pendingWrapper = null;
                        pendingPosition = 0;
                        return;
                    }
                    submitCollectRequest(wrapper);
                }
            }));
        } else {
            submitCollectRequest(wrapper);
        }
    }

    private void submitCollectRequest(KGMusicWrapper wrapper) {
        // Rapid repeated clicks are dropped before any lookup.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        if (wrapper == null) {
            return;
        }
        KGMusic music = wrapper.getMusic();
        // A music entry with neither hash nor mix id is replaced by the database record matching
        // the wrapper's file, when one exists.
        if (music != null && TextUtils.isEmpty(music.getHash()) && music.getMixId() <= 0 && wrapper.hasFile()) {
            KGFile file = wrapper.getFile();
            music = KGMusicDao.queryMusic(file.getMixId(), file.getHash());
        }
        if (music != null) {
            // Adds the favourite under the current fragment's page key with type "d". The
            // receiver's cloud-music actions then call updateCollectState with the pending row.
            FavTagHelper.FavTagInfo info = new FavTagHelper.FavTagInfo(FragmentLauncher.getCurrentFragment().getPageKey(), music, "d", PlaybackHelper.getMusicFeesDelegate());
            FavTagHelper.getInstance().addFav(info.getPageKey(), info.getMusic(), info.getType(), info.getPlaySource());
        }
    }

    /**
     * A null wrapper falls back to the current song and play position, and returns if there is
     * none. The collect-success trace is reported only when the current fragment is not the player
     * page. The row gets the "discollect" or "uncollect" payload, and the pending row is cleared.
     */
    public void updateCollectState(KGMusicWrapper wrapper, int pos) {
        if (wrapper == null) {
            wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            pos = PlaybackServiceUtil.getPlayPos();
            if (wrapper == null) {
                return;
            }
        }
        String hasd = wrapper.getHash();
        long id = wrapper.getMixId();
        boolean collected = FavTagHelper.isFav(hasd, id);
        if (collected && !(FragmentLauncher.getCurrentFragment() instanceof RemixPlayerPageFragment)) {
            RemixTraceTask task = new RemixTraceTask(RemixStatEvent.SONG_COLLECT_SUCCESS);
            task.source = "1";
            task.mixsongid = String.valueOf(id);
            task.hash = hasd;
            DataReporter.reportTrace(task);
        }
        adapter.notifyItemChanged(pos, collected ? "discollect" : "uncollect");
        pendingWrapper = null;
        pendingPosition = 0;
    }

    /**
     * Registered through BroadcastHelper and released in onDestroyView.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playmodechanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("android.intent.action.cloudmusic.modify.success");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.music.reload_queue_change");
        filter.addAction("com.zaltatro.android.action.music_package_state_change");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.action.buy_music_success");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("android.intent.action.cloudmusic.success");

        BroadcastHelper.registerReceiver(playbackReceiver, filter);
    }

    public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.isDebug) DebugLog.print("demo log QueueListSlidingLayout 接收到的action:" + action);
            // Broadcasts are ignored while the FM player is in use.
            if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) return;
            if ("com.zaltatro.android.music.playmodechanged".equals(action) || "com.zaltatro.android.music.playstatechanged".equals(action)) {/*播放状态改变*/
                isPlaying = PlaybackServiceUtil.isPlaying();
               if (DebugLog.isDebug) DebugLog.debug("RemixPlayQueueFragment", "onReceive : isPlaying : " + isPlaying);
              // Updates only the selected row's play or pause icon.
              adapter.notifyItemChanged(adapter.getSelectedPosition(), isPlaying ? "play" : "pause");
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {/*播放歌曲改变*/
                // Locates the new song by mix id. A size mismatch not caused by a removal reloads
                // the whole queue. Otherwise, if the selection moved, for example from 3 to 4, row
                // 3 gets "change_play", row 4 gets "play" and the background is reloaded.
                long curentplayid = PlaybackServiceUtil.getCurrentMixId();
                currentPlayPos = findQueueIndex(curentplayid);
                DebugLog.debug("RemixPlayQueueFragment", "onReceive refreshQueue current play: current queue size:"
                        + PlaybackServiceUtil.getQueueSize() +
                        " musicWrappers.size" + musicWrappers.size());
                if (musicWrappers.size() != PlaybackServiceUtil.getQueueSize()) {
                    if (!isInserting) {
                        /*队列长度与播放服务不一致且不是删除引起时，重新加载队列*/
                        DebugLog.debug("RemixPlayQueueFragment", "onReceive refreshQueue 播放队列插播 更新数据");
                        refreshQueue();
                        return;
                    }
                }
                isInserting = false;
                boolean isHasRefresh = adapter.getSelectedPosition() != currentPlayPos;
                if (!isHasRefresh) return; /*包装类数据未刷新时，上一个为currentplay pos 时 就直接返回*/
                DebugLog.debug("RemixPlayQueueFragment", "onReceive refreshQueue current play: " + currentPlayPos +
                        "isHasRefresh");
               adapter.notifyItemChanged(adapter.getSelectedPosition(), "change_play");
                adapter.setSelectedPosition(currentPlayPos);
                adapter.notifyItemChanged(currentPlayPos, "play");
                loadBackground(PlaybackServiceUtil.getCurKGMusicWrapper());
            } else if ("com.zaltatro.android.music.reload_queue_change".equals(action)) {/*播放队列更新*/
                if (DebugLog.isDebug) DebugLog.debug("RemixPlayQueueFragment", "播放队列更新");
                refreshQueue();
            } else if ("com.zaltatro.android.music.queuechanged".equals(action)) {/*队列状态改变*/
                isPlaying = PlaybackServiceUtil.isPlaying();
               if (DebugLog.isDebug) DebugLog.debug("RemixPlayQueueFragment", " 播放队列发生变化 : isPlaying : " + isPlaying);
            } else if ("com.zaltatro.android.action.vip_state_change".equals(action)
                    || "com.zaltatro.android.action.buy_music_success".equals(action)
                    || "com.zaltatro.android.user_logout".equals(action)
                    || "com.zaltatro.android.action.music_package_state_change".equals(action)
                    || "android.intent.action.cloudmusic.modify.success".equals(action)
                    || "android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                // Account, purchase and cloud-music results resolve the pending collect row, or
                // the current song when nothing is pending.
                updateCollectState(pendingWrapper, pendingPosition);
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {/*登录状态改变*/
               // Login can change every row's state, so all rows are rebound.
               adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns the first index whose mix id matches. It returns 0 when none matches or the list is
     * empty, so an unknown song selects the first row.
     */
    private int findQueueIndex(long curentplayid) {
        int newPos = 0;
        for (int i = 0; i < musicWrappers.size(); i++) {
            if (musicWrappers.get(i).getMixId() == curentplayid) {
                newPos = i;
                break;
            }
        }
        return newPos;
    }

    /**
     * The weak reference stops queued messages from keeping the fragment alive. Messages are
     * dropped once it is collected or no longer alive.
     */
    private static class QueueHandler extends SafeHandler {
        private final WeakReference<RemixPlayQueueFragment> fragmentRef;

        public QueueHandler(RemixPlayQueueFragment outerInstance) {
            fragmentRef = new WeakReference<>(outerInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            RemixPlayQueueFragment instance = fragmentRef.get();
            if (instance == null) return;
            if (!instance.isAlive()) return;
            if (msg.what == REFRESH_QUEUE) {
                DebugLog.debug("RemixPlayQueueFragment", "refreshQueue");
            }
        }

    }

    /**
     * Stops broadcasts and pending Rx callbacks from reaching views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastHelper.unregisterReceiver(playbackReceiver);
        SubscriptionUtils.unsubscribe(indexSubscription);
        SubscriptionUtils.unsubscribe(avatarSubscription);
    }


    /**
     * Answers DelegateFragment's vertical-sliding query with true.
     */
    @Override
    public boolean canVerticalSliding() {
        return true;
    }
}
