/*
 * Starts run mode in two stages. startReveal covers the window with a backdrop image and a text
 * overlay, finishes the calling fragment, opens PlayerFragment and plays a staggered text
 * animation. After that it removes the overlay and calls startRunMode. startRunMode reads saved
 * preferences to choose one of four sources: the current queue, the runner radio tuned to a BPM, a
 * sport radio channel, or a stored playlist. The radio and playlist sources load tracks through
 * RadioSongLoader, which calls back into this object's RadioSongLoadListener methods, and those
 * hand the tracks to PlaybackServiceUtil. The static savedX/savedY are shared by all instances and
 * move the centre of the closing reveal.
 */
package com.zaltatro.android.app.player.runmode.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.event.PlayStateEvent;
import com.zaltatro.android.app.player.runmode.RunControlEvent;
import com.zaltatro.android.app.player.runmode.RunModeVisibilityEvent;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.radio.adapter.RadioAdapter;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.RadioPlayTrace;

import de.greenrobot.event.EventBus;

import java.util.Random;

/**
 * 启动跑步模式
 */
public class RunModeStarter implements RadioSongLoader.RadioSongLoadListener {
    /**
     * The last BPM sent to the player, after rounding to a multiple of 5 and clamping to 140..190.
     */
    private int currentBpm;
    /**
     * The BPM from the previous applyBpm call; it is overwritten on every successful call.
     */
    private int lastBpm;
    /**
     * The source path given to the loader, to the play traces and to every track that the radio
     * callback receives.
     */
    private String runSourcePath = "/跑步听歌";
    /**
     * When savedX or savedY is positive, the closing reveal shrinks toward this point instead of
     * the centre of the clicked view. (0, 0) means fall back to the clicked view's centre.
     */
    private static int savedX;
    private static int savedY;

    /**
     * Created with this object as its listener, so every load it starts finishes in one of the
     * onGet...Complete callbacks below.
     */
    private RadioSongLoader radioHelper;

    private DelegateFragment fragment;

    public RunModeStarter(DelegateFragment fragment) {
        this.fragment = fragment;
        radioHelper = new RadioSongLoader(this.fragment, this, runSourcePath);
    }

    /**
     * On API 21+, grows a circular reveal of the backdrop from the clicked view's centre. When it
     * ends, the method finishes the fragment, opens PlayerFragment 500 ms later and plays the text
     * animation. After another 4000 ms it shrinks the reveal back and calls startRunMode. Below
     * API 21 the same timeline runs without the reveal. The className argument is not read here:
     * PlayerFragment is always launched.
     */
    @SuppressLint("NewApi")
    private void startRevealAnimation(
            final DelegateFragment fragment,
            final Class className, final Bundle args,
            View view, int backdrop, long duration
    ) {
        // The centre of the clicked view in window coordinates becomes the origin of the opening
        // circle.
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        final int centerX = location[0] + view.getWidth() / 2;
        final int centerY = location[1] + view.getHeight() / 2;

        final Activity activity = fragment.getActivity();

        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(backdrop);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        int w = decorView.getWidth();
        int h = decorView.getHeight();
        // The backdrop is added on top of the whole decor view at the decor view's current size,
        // so it covers every screen beneath it.
        decorView.addView(imageView, w, h);
        decorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                if (DebugLog.isDebugOn())
                    DebugLog.info("alex", "startDecorView:click");

            }
        });

        final View contentView = LayoutInflater.from(activity).inflate(R.layout.b8p, null);
        // A click listener makes the overlay clickable, so taps while it is shown land on it and
        // do not reach the views below. It is cleared again during cleanup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                if (DebugLog.isDebugOn())
                    DebugLog.info("alex", "startDecorView:click");

            }
        });
        // The content view is added after the backdrop, so its text stays drawn above the image.
        decorView.addView(contentView, w, h);
        // ViewAnimationUtils.createCircularReveal exists only from API 21. Older devices keep the
        // same delays but show and remove the overlay without a reveal.
        if (Build.VERSION.SDK_INT < 21) {
            fragment.finish();
            // The 4000 ms wait matches the text animation: the last text starts at 3000 ms and
            // runs 1000 ms. The overlay is therefore removed just as the animation ends.
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentLauncher.startFragment(PlayerFragment.class, args, true);
                    playTextAnimation(contentView);
                    decorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            decorView.removeView(imageView);
                            decorView.removeView(contentView);
                            decorView.setOnClickListener(null);
                            decorView.setClickable(false);
                            startRunMode();
                        }
                    }, 4000);
                }
            }, 500);
        } else {
            // A radius one pixel longer than the window diagonal covers the whole window from any
            // centre inside it. For 1080x1920, sqrt(4852800) ≈ 2202.9, which casts to 2202 and
            // gives 2203.
            final int radius = (int) Math.sqrt(w * w + h * h) + 1;

            //使圆形的半径从0逐渐扩大到它本身
            Animator animator = ViewAnimationUtils.createCircularReveal(imageView, centerX, centerY, 0, radius);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The old fragment is finished only once the backdrop fully covers the window,
                    // so its removal is hidden.
                    fragment.finish();

                    decorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentLauncher.startFragment(PlayerFragment.class, args, true);
                            playTextAnimation(contentView);
                            decorView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DebugLog.debug("sam", "startRunModePlayFragment finish anim locaiton （" + centerX + "," + centerY + ")");
                                    int playx = centerX;
                                    int playy = centerY;
                                    // The closing circle shrinks toward the saved point if either
                                    // coordinate is positive; otherwise it shrinks toward the
                                    // opening centre.
                                    if (savedX > 0 || savedY > 0) {
                                        playx = savedX;
                                        playy = savedY;
                                    }
                                    try {
                                        Animator animator1 = ViewAnimationUtils.createCircularReveal(imageView, playx, playy, radius, 0);
                                        animator1.setDuration(duration);
                                        animator1.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                try {
                                                    decorView.removeView(imageView);
                                                    decorView.removeView(contentView);
                                                    decorView.setOnClickListener(null);
                                                    decorView.setClickable(false);
                                                    startRunMode();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        animator1.start();
                                    } catch (Exception e) {
                                        decorView.removeView(imageView);
                                        decorView.removeView(contentView);
                                        decorView.setOnClickListener(null);
                                        decorView.setClickable(false);
                                        startRunMode();
                                    }

                                }
                            }, 4000);

                        }
                    }, 500);
                }
            });
            animator.start();
        }
    }

    /**
     * Scales four text views one after another. Each runs 1000 ms and starts 1000 ms after the
     * previous one, so the whole set lasts 4000 ms. Because each view is visible only during its
     * own animation, one text is on screen at a time. The set's start and end listeners bracket
     * this with RunModeVisibilityEvent false, then true, and at the end switch the player
     * background to the Run style.
     */
    private static void playTextAnimation(final View contentView) {
        final RelativeLayout textLayout = (RelativeLayout) contentView.findViewById(R.id.da6);

        final CustomFontTextView textView1 = (CustomFontTextView) contentView.findViewById(R.id.ayu);
        final CustomFontTextView textView2 = (CustomFontTextView) contentView.findViewById(R.id.ayt);
        final CustomFontTextView textView3 = (CustomFontTextView) contentView.findViewById(R.id.ays);
        final CustomFontTextView textView4 = (CustomFontTextView) contentView.findViewById(R.id.ayr);

        ObjectAnimator objectAnimator1 = createScaleAnimator(textView1,
                1000, 0);
        ObjectAnimator objectAnimator2 = createScaleAnimator(textView2,
                1000, 1000);
        ObjectAnimator objectAnimator3 = createScaleAnimator(textView3,
                1000, 2000);
        ObjectAnimator objectAnimator4 = createScaleAnimator(textView4,
                1000, 3000);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                textLayout.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
                EventBus.getDefault().post(new RunModeVisibilityEvent(false));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                textLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new PlayStateEvent(PlayStateHolder.BackgroundStyle.Run));
                EventBus.getDefault().post(new RunControlEvent((short) 4));
                super.onAnimationEnd(animation);
                EventBus.getDefault().post(new RunModeVisibilityEvent(true));
            }
        });
        if (!animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    /**
     * 创建放大动画
     */
    private static ObjectAnimator createScaleAnimator(final View view, long duration, long startDelay) {
        // Scales the view from 1 to 1.5 on both axes after startDelay. The view is shown when the
        // animation starts and hidden when it ends; a cancel leaves its visibility as it is.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f))
                .setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }


    /**
     * Uses 618 ms for both the opening and the closing circular reveal.
     */
    public void startReveal(final DelegateFragment fragment, final Class className, final Bundle arguments, final View view, final int backDropResourceId) {
        long duration = 618;
        startRevealAnimation(fragment, className, arguments, view, backDropResourceId, duration);
    }

    /**
     * Static, so the point applies to the next closing reveal of any instance. Passing (0, 0)
     * restores the default centre.
     */
    public static void setSavedLocation(int x, int y) {
        savedX = x;
        savedY = y;
    }

    /**
     * Dispatches on the saved run-mode play type. 0 resumes playback only if the queue is not
     * empty. 1 starts the runner radio. 2 plays a sport radio channel. 3 loads a stored playlist.
     * Any other type does nothing.
     */
    public void startRunMode() {
        int id = AudioEffectPreferences.getInstance().getRunModePlayId();
        int type = AudioEffectPreferences.getInstance().getRunModePlayType();
        if (type == 0) {
            if (PlaybackServiceUtil.getQueueSize() > 0) {
                PlaybackServiceUtil.play();
            }
        } else if (type == 1) {
            if (!NetworkChecker.isNetworkAllowed()) {
                NetworkChecker.showNetworkTip(1010);
                return;
            }
            // The runner radio is prepared, set to automatic BPM and given a reset played-song
            // count before its service starts. The saved BPM is then applied with divideBy5 set to
            // true.
            PlaybackServiceUtil.prepareRunnerRadio();
            PlaybackServiceUtil.setRunnerManualBpm(false);
            PlaybackServiceUtil.resetRunningPlayedSongCoung();
            PlaybackServiceUtil.startRunnerRadioService(AudioEffectPreferences.getInstance().isOutsideRunMode(), 275);
            playAtBpm(PreferenceManager2.getInstance().getRunModeBpm(), true);


        } else if (type == 2) {
            // Builds the channel locally with fixed index, tag, name, position and key. Only the
            // category id depends on the saved id.
            final Channel channel = new Channel();
            channel.setSortIndex(23);
            channel.setChannelTag("运动");
            channel.setChannelName(getDefaultChannelName());

            channel.setPosition(0);
            channel.setKey("370");
            //应该对应的是一个具体的电台，如果是616应该用一个具体的电台号，-1003应该用617或者618，-1004应该用619或者620
            if (id==616){
                channel.setCategoryId(id);
            }else if (id == -1003) {
                // nextInt(2) returns 0 or 1, so each of the two categories is picked about half
                // the time. Saved ids other than the three handled here leave the category id
                // unset.
                Random random = new Random();
                int i = random.nextInt(2);
                if (i == 0) {
                    channel.setCategoryId(617);

                } else {
                    channel.setCategoryId(618);
                }
            } else if (id == -1004) {
                Random random = new Random();
                int i = random.nextInt(2);
                if (i == 0) {
                    channel.setCategoryId(619);

                } else {
                    channel.setCategoryId(620);
                }
            }
            channel.setSourceType(2);
            // Three checks run in order: offline mode, then network availability, then the
            // data-traffic prompt. Playback starts either directly or only after the user confirms
            // in the dialog.
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(fragment.getActivity());
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                KGApplication.showMsg(fragment.getContext().getString(R.string.c2a));
                return;
            }
            if (DisplayUtils.needsTrafficPrompt(fragment.getContext())) {
                DisplayUtils.showTrafficConfirmDialog(fragment.getContext(), "继续播放", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        playRadioChannel(channel);
                    }
                });
            } else {
                playRadioChannel(channel);
            }
        } else if (type == 3) {
            if (!DisplayUtils.checkNetwork(fragment.getActivity())){
                return;
            }
            if (!NetworkChecker.isNetworkAllowed()) {
                NetworkChecker.showNetworkTip(1001);
                return;
            }
            try {
                // The playlist is read from the store under a fixed key. If the stored object is
                // null or of another type, the exception is caught and only printed, so nothing
                // plays and no history is recorded.
                CategorySpecialResult.SpecialItem specialItem = (CategorySpecialResult.SpecialItem) KeyValueStore.getInstance(fragment.getActivity()).getObject("special_bean_key");
                radioHelper.setSourcePath(fragment.getSourcePath() + "/歌单/" + specialItem.specialName);

                // Loading is asynchronous; the tracks arrive in onGetSpecialSongDataComplete. The
                // history entry is recorded before they arrive.
                radioHelper.loadSpecialSongs(null, specialItem.suid, specialItem.specialId, specialItem.specialName, specialItem.globalCollectionId);
                HistoryMainFragment.recordHistory(id, specialItem.specialName, specialItem.imageUrl, specialItem.creatorName, specialItem.suid, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Applies the BPM at once, with a delay of 0.
     */
    void playAtBpm(final int beat, boolean divideBy5) {
        applyBpm(beat, 0, divideBy5);
    }

    /**
     * Rounds the BPM to a multiple of 5 and clamps it to 140..190 before sending it to the player.
     * For example, 173 becomes 175, 200 becomes 190 and 120 becomes 140. The debug args always
     * carry 2 followed by the clamped BPM. Any exception is reported through GpsHelper and not
     * rethrown.
     */
    void applyBpm(int beat, long delay, boolean divideBy5) {
        try {
            int bpm = fixBpmForPlayer(beat);
            if (bpm > 190)
                bpm = 190;
            if (bpm < 140)
                bpm = 140;
            PlaybackServiceUtil.setRunnerBpm(bpm, divideBy5, Initiator.create(fragment.getPageKey()));
            currentBpm = bpm;
            int[] debugBpm = new int[2];
            debugBpm[0] = 2;
            debugBpm[1] = currentBpm;
            PlaybackServiceUtil.setRunnerDebugArgs(debugBpm);
            if (bpm != lastBpm) {
                int mode = 0;
                if (delay < 0) mode = -1;
                else if (delay > 0) mode = 1;
            }
            lastBpm = bpm;
        } catch (Exception e) {
            GpsHelper.reportException(e, new String[0]);
        }
    }

    /**
     * Rounds to the nearest multiple of 5. Because an integer divided by 5 has a fraction of .0,
     * .2, .4, .6 or .8, there are no ties. For example, 172 → 34.4 → 34 → 170, and 173 → 34.6 → 35
     * → 175.
     */
    public static int fixBpmForPlayer(int bpm) {
        return Math.round((float) bpm / 5.0f) * 5;
    }

    /**
     * Returns quietly on a null channel and stops with a tip when the network is not allowed.
     * Otherwise it records the play statistics and traces, points the loader at runSourcePath and
     * this channel, and asks it for radio songs. The result comes back in
     * onGetRadioSongDataComplete.
     */
    private void playRadioChannel(final Channel channel) {
        if (channel == null) {
            return;
        }
        if (!NetworkChecker.isNetworkAllowed()) {
            NetworkChecker.showNetworkTip(1010);
            return;
        }
        channel.setRank("1");
        channel.getChannelTag();
        TaskDispatcher.dispatch(new EasyTraceTask(fragment.getContext(), StatisticsKeys.RUN_MODE_RADIO_PLAY));

        RadioPlayTrace.traceSource(channel.getChannelName(), runSourcePath);
        RadioPlayTrace.tracePath(channel.getChannelName(), fragment.getSourcePath() + "/" + channel.getChannelName());
        radioHelper.setSourcePath(runSourcePath);
        radioHelper.setChannel(channel);
        // The adapter's callback does nothing: onChannelClick returns false and onRefresh is
        // empty. It exists only to satisfy loadRadioSongs.
        RadioAdapter adapter = new RadioAdapter(fragment, runSourcePath, new RadioListNewFragment.ChannelCallback() {
            @Override
            public boolean onChannelClick(Channel radio) {
                return false;
            }

            @Override
            public void onRefresh() {

            }
        }, false);
        radioHelper.loadRadioSongs(null, channel.getCategoryId(), channel.getSourceType(), 5, adapter);
    }

    /**
     * Null or empty results are ignored without any message, unlike the radio callback below.
     */
    @Override
    public void onGetSongDataComplete(KGSong[] tracks) {
        if (tracks != null && tracks.length > 0) {
            Initiator initiator = Initiator.create(fragment.getPageKey());
            PlaybackServiceUtil.playAll(fragment.getActivity(), tracks, -1, -3, initiator, fragment.getContext().getMusicFeesDelegate());
        }

    }

    @Override
    public void onGetRadioSongDataComplete(KGSong[] tracks, int fmid, int fmtype, Channel channel) {
        // When the loader reports no channel, one is rebuilt from fmid and fmtype. Its name is
        // taken from the first item of the fetched FM list only if the fetch succeeds and returns
        // at least one item.
        if (channel == null) {
            channel = new Channel();
            channel.setCategoryId(fmid);
            channel.setSourceType(fmtype);
            FmListLoader loader = new FmListLoader(fragment.getContext());
            FmListLoader.FmListResult result = loader.fetchFmList(fmid, fmtype);
            if (result != null) {
                if (result.isSuccess() && result.items.size() > 0) {
                    channel.setChannelName(result.items.get(0).fmName);
                }
            }
        }
        // A null result and an empty result each show their own toast. Only a non-empty result
        // starts playback.
        if (tracks == null) {
            fragment.showToast("获取歌手电台数据失败");
        } else if (tracks.length == 0) {
            fragment.showToast("该歌手电台中没有歌曲");
        } else {
            if (tracks.length > 0) {
                // Each non-null track is stamped with runSourcePath before playback. Null entries
                // are skipped and still passed on in the array.
                for (int i = 0; i < tracks.length; i++) {
                    if (tracks[i] != null) {
                        tracks[i].setSourcePath(this.runSourcePath);
                        if (DebugLog.DEBUG) DebugLog.debug("log.test", this.runSourcePath);
                    }
                }
            }
            Initiator initiator = Initiator.create(fragment.getPageKey());
            PlaybackServiceUtil.setPlayingChannel(channel, initiator);
            // The playing channel is set before playback, so the service already knows the channel
            // when the radio songs start from index 0.
            PlaybackServiceUtil.playRadioSongs(fragment.getContext(), tracks, 0, fmid, -4, initiator, fragment.getContext().getMusicFeesDelegate());
        }
    }

    @Override
    public void onGetSpecialSongDataComplete(KGSong[] tracks, long specialid, int type) {
        // As with the plain song callback, a null or empty playlist does nothing. Otherwise the
        // special id and type are passed through to playback.
        if (tracks != null && tracks.length > 0) {
            Initiator initiator = Initiator.create(fragment.getPageKey());
            PlaybackServiceUtil.playSpecialSongs(fragment.getActivity(), tracks, -1, -3, initiator, fragment.getContext().getMusicFeesDelegate(), specialid, type);
        }
    }


    /**
     * The display name given to the sport channel that startRunMode builds for play type 2.
     */
    public static String getDefaultChannelName() {
        return "步频电台";
    }
}
