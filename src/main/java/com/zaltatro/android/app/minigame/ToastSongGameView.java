/*
 * Floating banner on the lyrics page offering a game for the current song. setCurrentSongInfo
 * stores the song and sets the prompt text; tapping the text checks network and online state,
 * fetches game info, launches the game with the song id attached and hides the banner, while the
 * play button only hides it and records a download time for the song. hide plays a shrink
 * animation whose listener sets the view to GONE when it ends.
 */
package com.zaltatro.android.app.minigame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.SingleGameInfoEntity;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 歌词页顶部提示玩歌游戏的悬浮框
 */
public class ToastSongGameView extends FrameLayout {
    private Context context;
    private TextView songInfoView;
    private ImageView playButton;
    private ImageView closeButton;
    private boolean visible;
    private Animation pendingAnimation;
    private Animation shrinkAnimation;
    private KGSong currentSong;

    public ToastSongGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is inflated without a parent and then added as this FrameLayout's child.
        View view = LayoutInflater.from(context).inflate(R.layout.bwq, null);
        bindViews(view);
        bindListeners();
        addView(view);
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        songInfoView = (TextView) view.findViewById(R.id.krg);
        playButton = (ImageView) view.findViewById(R.id.krh);
        closeButton = (ImageView) view.findViewById(R.id.krf);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data collection is wrapped so that any failure there cannot stop the click from
                // being handled.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                    // 数据采集异常不影响点击处理
                }
                hide();
                if (currentSong != null) {
                    // Records a download time keyed by the current song id; skipped when no song
                    // has been set.
                    GameDownloadCache.getInstance().setDownloadTime(currentSong.getSongId());
                }
            }
        });

        songInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                    // 数据采集异常不影响点击处理
                }
                if (!NetworkUtils.isNetworkConnected(KGCommonApplication.getContext())) {
                    ToastUtils.showShortToast(KGCommonApplication.getContext(), "未找到可用的网络连接");
                } else if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(getContext());
                } else {
                    // With no song set nothing launches and the banner stays, but the click
                    // statistic below is still reported when online.
                    if (currentSong != null) {
                        loadGameAndLaunch(currentSong.getSongId());
                        ToastSongGameView.this.hide();
                    }

                    //统计
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.common.statistics.trace.task.StatisticsEvent(KGCommonApplication.getContext(), com.zaltatro.common.statistics.trace.StatisticsKeys.SONG_GAME_TOAST_CLICK));
                }
            }
        });
    }

    /**
     * 将 id 拼接到url中
     */
    private String buildGameUrl(long gameId, String url) {
        // Appends id with the right separator: "a/g" gives "a/g?id=5", while "a/g?x=1" gives
        // "a/g?x=1&id=5".
        return url + (url != null && url.contains("?") ? "&" : "?") + "id=" + gameId;
    }

    /**
     * 请求游戏详情并启动游戏
     */
    public void loadGameAndLaunch(long songHash) {
        // Requests info for game 801 on an IO thread and handles the result on the main thread;
        // the songHash argument is not used for the request, only for the URL id, the download
        // time and the message below.
        MiniAppApi.getGameInfo(801)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingleGameInfoEntity>() {
                    @Override
                    public void call(SingleGameInfoEntity entity) {
                        SingleGameInfoEntity.DataBean data = entity.getData();
                        // A null data body or any non-zero error code shows a load error toast and
                        // launches nothing.
                        if (data == null || entity.getErrcode() != 0) {
                            ToastUtils.showToast(context, "游戏加载异常");
                            return;
                        }

                        String url = buildGameUrl(songHash, data.getGame_url());
                        AppItem item = new AppItem(data.getGame_type(), 0, data.getGame_id(), data.getPlayers(),
                                url,
                                data.getIcon_url(), data.getGame_name(), data.getDetail(), data.getCompany(), data.getOs_ver());

                        if (context != null) {
                            GameLauncher.launchGame(context, item, new GameRouteEntity());

                            GameDownloadCache.getInstance().setDownloadTime(songHash);
                            // After launching, the song id is sent as a string under
                            // host_msg_song_hash in message 70102.
                            MiniAppMessageSender.send(MessageBuilder.create(70102)
                                    .put("host_msg_song_hash", String.valueOf(songHash)).build());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request failures are logged and shown with the same error toast as a bad
                        // response.
                        DebugLog.logException(throwable);
                        ToastUtils.showToast(context, "游戏加载异常");
                    }
                });
    }

    /**
     * 设置当前播客信息
     */
    @SuppressLint("SetTextI18n")
    public void setCurrentSongInfo(KGSong song) {
        this.currentSong = song;
        // Takes index 1 of the parsed display name as the song name; song must be non-null.
        String[] songNameAndSingers = SongNameParser.parse(song.getDisplayName());
        String songName = songNameAndSingers[1];
        songInfoView.setText("来玩《" + songName + "》游戏吧!");
    }

    /**
     * 移除popView
     */
    public void hide() {
        visible = false;
        // The shrink animation is built once and reused; fillAfter keeps the view in its shrunk
        // end state until hideListener hides it.
        if (shrinkAnimation == null) {
            shrinkAnimation = AnimationUtils.loadAnimation(context, com.zaltatro.common.R.anim.shrink_fade_out_top_right);
            shrinkAnimation.setFillAfter(true);
            shrinkAnimation.setAnimationListener(hideListener);
        }
        if (pendingAnimation != null) {
            pendingAnimation.cancel();
        }

        startAnimation(shrinkAnimation);
    }

    private Animation.AnimationListener showListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(View.VISIBLE);
        }
    };


    private Animation.AnimationListener hideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE removes the banner from layout once the shrink has finished.
            setVisibility(GONE);
        }
    };
}
