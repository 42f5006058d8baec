/*
 * Drives a ViewPager of player pages for the playback queue, where each page shows a cover and
 * blurred background, title and artist, a waveform progress bar, lyrics, barrage comments and
 * singer avatars for the current, next or previous song. instantiateItem reuses a pooled holder
 * whose view has no parent and stores the page's offset from the current item. It fills the holder
 * from PlaybackServiceUtil by that offset and records it in holders under its pager position, and
 * the removal override unbinds the holder and drops it from that map. The public update methods
 * find holders by pager position and push progress, text, lyric state and animations into them,
 * while page gestures are forwarded to the single PlayerActionListener.
 */
package com.zaltatro.android.app.remixflutter.view.viewpager;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.remixflutter.comment.view.BarrageView;
import com.zaltatro.android.app.remixflutter.comment.view.BarrageViewAgent;
import com.zaltatro.android.app.remixflutter.data.MusicBarrageResultEntity;
import com.zaltatro.android.app.remixflutter.view.BitmapHolder;
import com.zaltatro.android.app.remixflutter.view.BitmapTranscoder;
import com.zaltatro.android.app.remixflutter.view.BlurredBgTarget;
import com.zaltatro.android.app.remixflutter.view.PlayerBgImageView;
import com.zaltatro.android.app.remixflutter.view.WaveProgressView;
import com.zaltatro.android.app.remixflutter.view.lyric.RemixLyricView;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.netmusic.bills.singer.entity.SingerAvatar;
import com.zaltatro.android.netmusic.bills.singer.protocol.SingerAvatarProtocol;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.avatar.net.request.AvatarHttpClient;
import com.zaltatro.framework.avatar.entity.AvatarImage;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.e_2;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A PagerAdapter whose page objects are the holders' root views, so isViewFromObject compares by
 * identity.
 */
public class RemixPlayerViewAdapterV5 extends PagerAdapter {
    private Context context;
    private ViewPager viewPager;
    private PlayerActionListener listener;
    /**
     * Pager position to the holder currently attached at that position; filled in instantiateItem
     * and pruned in a(ViewGroup, int, Object), so getHolder returns null for any page not
     * currently instantiated.
     */
    private HashMap<Integer, PlayerViewHolder> holders = new HashMap<>();
    /**
     * Every holder ever created; the list never shrinks, and a holder is picked for reuse only
     * while its itemView has no parent.
     */
    private List<PlayerViewHolder> holderPool = new ArrayList<>();
    private int index = 0;
    /**
     * Set to true in the constructor and not assigned anywhere else in this class, so updateCover
     * always takes the ready branch of its visibility choices.
     */
    private boolean ready;
    /**
     * Snapshot from the playback service taken in the constructor; it is read only by
     * instantiateItem to compute the initial progress ratio.
     */
    private long duration = 0;
    private long position = 0;

    /**
     * Snapshot of the queue size from the constructor; it decides getCount, so a queue that later
     * changes size keeps the old page count.
     */
    private int queueSize = 0;
    /**
     * Main-looper handler shared by the lyric hide timer, the drag-flag reset in the wave listener
     * and the posted cover update.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending "hide lyrics" runnable from the last updateLyric call with type 1; it is kept so
     * the next updateLyric can cancel it.
     */
    private Runnable lyricHideTask;

    public RemixPlayerViewAdapterV5(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        position = PlaybackServiceUtil.getCurrentPosition();
        duration = PlaybackServiceUtil.getDuration();
        queueSize = PlaybackServiceUtil.getQueueSize();
        ready = true;
    }

    // 队列只有一首歌时只显示一页，否则用足够多的页模拟循环滑动
    @Override
    public int getCount() {
        // A single page when the queue holds exactly one song, otherwise 2048 pages so the user
        // can keep swiping both ways; an empty queue (0) also gets 2048.
        return queueSize == 1 ? 1 : 2048;
    }

    public int getCenterPosition() {
        // With 2048 pages this is 2048 / 2 - 1 = 1023, which leaves 1023 pages to the left and
        // 1024 to the right; with one page it is 0.
        return getCount() > 1 ? getCount() / 2 - 1 : 0;
    }

    public HashMap<Integer, PlayerViewHolder> getHolders() {
        return holders;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns holder.itemView itself as the
        // page object.
        return arg0 == (View) arg1;
    }

    @Override
    public void a(ViewGroup container, int pos, Object object) {
        View view = (View) object;

        Iterator<Map.Entry<Integer, PlayerViewHolder>> iterator = holders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, PlayerViewHolder> next = iterator.next();
            PlayerViewHolder holder = next.getValue();
            if (view == holder.itemView) {
                // 释放
                holder.unbind();
                holder.barrageHolder.release();
                if (DebugLog.isDebug) {
                    DebugLog.debug("lmfaaa", "destroyItem remove holder: " + holder);
                }
                // Removal goes through the iterator because removing from the map directly during
                // the entrySet loop would throw ConcurrentModificationException; the loop stops at
                // the first match.
                iterator.remove();
                break;
            }
        }
        // Detaching the view is what makes itemView.getParent() null, which is the test
        // instantiateItem uses to pick this holder again.
        container.removeView(view);
    }


    /**
     * Returns null for positions that are not instantiated, and every caller below returns early
     * on that.
     */
    public PlayerViewHolder getHolder(int position) {
        return holders.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PlayerViewHolder holder = null;
        // Takes the first pooled holder whose view is detached; views still in the pager always
        // have a parent, so a holder shown on screen is never handed out twice.
        for (int i = 0; i < holderPool.size(); i++) {
            PlayerViewHolder each = holderPool.get(i);
            if (each.itemView.getParent() == null) {
                holder = each;
                break;
            }
        }
        // When no pooled holder is free, a new page view is inflated without attaching it, because
        // addView later in this method attaches it.
        if (holder == null) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.ca2, container, false);
            holder = new PlayerViewHolder(view);
            holderPool.add(holder);
        }

        // Stores the offset from the current page. With current item 1023, position 1024 gives 1
        // (next song), 1022 gives -1 and 1025 gives 2, and every offset other than 0 and 1 falls
        // into the previous-song branch below.
        holder.setPosition(position - viewPager.getCurrentItem());

        if (DebugLog.isDebug) {
            DebugLog.debug("lmfaaa", "instantiateItem xoff: " + (position - viewPager.getCurrentItem()));
        }

        // Initial progress ratio from the constructor snapshot. For position 30000 and duration
        // 120000 it is 0.25, a negative position is clamped to 0 and stored back, and a zero
        // duration leaves 0 instead of dividing by zero.
        double progressValue = 0f;
        if (duration != 0) {
            if (this.position < 0) {
                this.position = 0;
            }
            progressValue = (float) this.position / duration;
        }

        // A reused holder still carries the wave and background offset of the page it showed
        // before, so both are reset before any filling.
        resetWave(holder);
        resetBackground(holder);
        // All three branches make the same calls and differ only in which song is fetched and in
        // the values passed to updateCover and loadAvatars; each branch also registers the page's
        // lyricView with LyricManager, and unbind removes it again.
        if (holder.getPosition() == 0) {
            KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            holder.updateCover(curKGMusicWrapper, progressValue, 0);
            holder.loadArtistAndTitle(curKGMusicWrapper);
            holder.updateWave(curKGMusicWrapper, progressValue);
            holder.resetTimeTexts(curKGMusicWrapper);
            holder.updateHintVisibility();
            holder.updateBarrageData(curKGMusicWrapper);
            holder.loadAvatars(curKGMusicWrapper, true);
            LyricManager.getInstance().addLyricView(holder.lyricView);
        } else if (holder.getPosition() == 1) {
            KGMusicWrapper nextKGMusicWrapper = PlaybackServiceUtil.getNextKGMusicWrapper();
            holder.updateCover(nextKGMusicWrapper, progressValue, 1);
            holder.loadArtistAndTitle(nextKGMusicWrapper);
            holder.updateWave(nextKGMusicWrapper, progressValue);
            holder.resetTimeTexts(nextKGMusicWrapper);
            holder.updateHintVisibility();
            holder.updateBarrageData(nextKGMusicWrapper);
            holder.loadAvatars(nextKGMusicWrapper, false);
            LyricManager.getInstance().addLyricView(holder.lyricView);
        } else {
            KGMusicWrapper previousKGMusicWrapper = PlaybackServiceUtil.getPreviousKGMusicWrapper();
            holder.updateCover(previousKGMusicWrapper, progressValue, -1);
            holder.loadArtistAndTitle(previousKGMusicWrapper);
            holder.updateWave(previousKGMusicWrapper, progressValue);
            holder.resetTimeTexts(previousKGMusicWrapper);
            holder.updateHintVisibility();
            holder.updateBarrageData(previousKGMusicWrapper);
            holder.loadAvatars(previousKGMusicWrapper, false);
            LyricManager.getInstance().addLyricView(holder.lyricView);

        }

        // Listeners are set again on every instantiation because the holder may be a reused one.
        bindClickListeners(holder);
        // The holder is recorded before addView and bind, so it is already reachable through
        // getHolder when the view is attached.
        holders.put(position, holder);
        container.addView(holder.itemView);
        holder.bind();
        return holder.itemView;
    }

    /**
     * Each view goes to the private handler named in its lambda: previous area and previous button
     * go to onPrevious, the next area goes to onSeekStart, the play button to onPlayToggle, the
     * next button to onNextClicked, lyricView to onListClicked and secondLyricView to
     * onCommentClicked.
     */
    private void bindClickListeners(PlayerViewHolder holder) {
        holder.prevTouchArea.setOnClickListener(view -> onPreviousClick(view));
        holder.nextTouchArea.setOnClickListener(view -> onPlayClick(view));
        holder.playButton.setOnClickListener(view -> onListClick(view));
        holder.prevButton.setOnClickListener(view -> onPreviousClick(view));
        holder.nextButton.setOnClickListener(view -> onNextClick(view));
        holder.lyricView.setOnClickListener(view -> onShareClick(view));
        holder.secondLyricView.setOnClickListener(view -> onCommentClick(view));
    }

    /**
     * All handlers below check for a listener first, so taps made before setListener are dropped
     * without effect.
     */
    private void onPreviousClick(View view) {
        if (listener != null) {
            listener.onPrevious();
        }
    }

    private void onPlayClick(View view) {
        if (listener != null) {
            listener.onSeekStart();
        }
    }

    private void onNextClick(View view) {
        if (listener != null) {
            listener.onNextClicked();
        }
    }

    private void onListClick(View view) {
        if (listener != null) {
            listener.onPlayToggle();
        }
    }

    private void onLikeClick(View view) {
        if (listener != null) {
            listener.onSeekStart();
        }
    }

    private void onShareClick(View view) {
        if (listener != null) {
            listener.onListClicked();
        }
    }

    private void onCommentClick(View view) {
        if (listener != null) {
            listener.onCommentClicked();
        }
    }


    /**
     * Reloads barrage comments for the given song on the page at that pager position, if that page
     * exists.
     */
    public void updateBarrage(int position, KGMusicWrapper song) {
        PlayerViewHolder holder = getHolder(position);
        if (holder == null) return;
        holder.barrageHolder.loadForMusic(song);
    }

    /**
     * Shows the wave and always updates its duration, but skips the progress value while the user
     * is dragging so playback ticks do not move the wave away from the finger.
     */
    public void updateProgress(int position, double value, long duration) {
        PlayerViewHolder holder = getHolder(position);
        if (holder == null) return;
        holder.waveProgress.setVisibility(View.VISIBLE);
        if (!holder.isDraggingProgress) {
            holder.waveProgress.setProgress(value);
        }
        holder.waveProgress.setDuration(duration);
    }


    /**
     * The wave stays hidden until updateWave confirms that the wave data belongs to the song on
     * this page.
     */
    public void resetWave(PlayerViewHolder holder) {
        holder.waveProgress.reset();
        holder.waveProgress.setVisibility(View.INVISIBLE);
    }

    public void resetBackground(PlayerViewHolder holder) {
        // Puts the cd image at its 74 dp resting offset, the same value applyProgressOffset
        // produces for progress 0.
        holder.cdImage.setTranslationX(DisplayUtil.dip2px(context, 74));
        holder.bgImage.restoreBaseMatrix();

    }

    /**
     * Pans the background only for the current page (offset 0) when it is neither dragged nor
     * locked and the progress is a finite value below 1. At progress 1.0 it returns and the last
     * pan stays, while negative values pass through to applyProgressOffset.
     */
    public void updateBgPosition(int position, double progress) {
        PlayerViewHolder holder = getHolder(position);
        if (holder == null) return;
        if (DebugLog.isDebug) {
            DebugLog.debug("image_pos", "updateBgPosition holder ：" + holder.getPosition() + "progress : " + progress + "holder.isDraggingProgress" + holder.isDraggingProgress);
        }
        if (Double.isNaN(progress)) return;
        if (Double.isInfinite(progress)) return;
        if (progress >= 1) return;
        if (holder.isDraggingProgress) return;
        if (progress >= 1) return;
        if (holder.getPosition() != 0) return;
        if (holder.isBgLocked) return;
        holder.applyProgressOffset(progress);
    }

    /**
     * Seek 到指定位置，play 为 true 时同时播放
     *
     * @param l    目标位置
     * @param play 是否在 Seek 后播放
     */
    private void seekTo(long l, boolean play) {
        if (DebugLog.isDebug) {
            DebugLog.debug("lmf", "seekTo: " + l);
        }
        if (!PlaybackServiceUtil.isInitialized()) {
            return;
        }
        // If playback is paused and the target is at or past the end, the seek goes 5000 before
        // the duration instead. For duration 200000 and target 200000 while paused it seeks to
        // 195000, and while playing the target is used as given.
        PlaybackServiceUtil.seek((int) (((!PlaybackServiceUtil.isPlaying()) && (l >= PlaybackServiceUtil.getDuration())) ? ((int) PlaybackServiceUtil.getDuration() - 5000) : l));
        if (play) {
            PlaybackServiceUtil.play();
        }
        // The lyric manager, the service's lyric row index and the refresh handle are reset after
        // the seek, and only then is a refresh requested, so lyrics are worked out again from the
        // new position.
        LyricManager.getInstance().reset();
        PlaybackServiceUtil.resetLyricRowIndex();
        LyricRefreshHandle.getInstance().reset();
        LyricRefreshHandle.getInstance().refresh();
    }

    public void updateSongText(int position, String title, String artist) {
        PlayerViewHolder holder = getHolder(position);
        if (holder == null) return;
        holder.titleText.setText(title);
        holder.artistText.setText(artist);
    }

    /**
     * Writes both time strings to the page at the given position; the trailing long is not read
     * here.
     */
    public void updateTimeText(int position, String currentTimeValue, String timeValue, long l) {
        PlayerViewHolder holder = getHolder(position);
        if (holder == null) return;
        holder.currentTimeText.setText(currentTimeValue);
        holder.timeText.setText(timeValue);
    }

    /***
     * @param mixId
     * @param isLoadLyricSuccessType 0:歌词加载成功；1:歌词加载失败，歌词为空； 2 ：歌词加载失败，点击重试； 其他：正在加载歌词
     */
    public void updateLyric(long mixId, int isLoadLyricSuccessType) {
        if (DebugLog.isDebug) {
            DebugLog.debug("lmf_lyric", "updateLyric mixId ：" + mixId + "isLoadLyricSuccessType : " + isLoadLyricSuccessType);
        }
        // A hide timer left over from an earlier type-1 call is cancelled first, otherwise it
        // could hide lyrics that have loaded since then.
        if (lyricHideTask != null) {
            mainHandler.removeCallbacks(lyricHideTask);
            lyricHideTask = null;
        }
        PlayerViewHolder holder = getHolder(viewPager.getCurrentItem());
        if (holder == null) return;
        // Visibility is restored on every call because an earlier hide timer may have set the view
        // to GONE.
        holder.lyricView.setVisibility(View.VISIBLE);
        if (isLoadLyricSuccessType == 0) {
            holder.lyricView.setEnabled(true);
        } else if (isLoadLyricSuccessType == 1) {
            holder.lyricView.setEmptyWordsAndHide("暂无歌词");
            holder.lyricView.setEnabled(false);
            final PlayerViewHolder playerViewHolder = holder;
            // The runnable keeps the holder it was made for, so it hides that page's lyricView
            // even if the pager has since moved to another page.
            lyricHideTask = new Runnable() {
                @Override
                public void run() {
                    playerViewHolder.lyricView.setVisibility(View.GONE);
                }
            };
            mainHandler.postDelayed(lyricHideTask, 3000);
        } else if (isLoadLyricSuccessType == 2) {
            holder.lyricView.setFailWords("歌词获取失败，点击重试");
            holder.lyricView.setEnabled(true);
        } else {
            holder.lyricView.setFailWords("正在获取歌词");
            holder.lyricView.setEnabled(false);
        }
    }

    public void release3() {
        // Hands release to the shared SubscriptionManager instance, the same one loadAvatarCover
        // registers its cover subscriptions with.
        SubscriptionManager.getInstance().release();
    }

    /**
     * Fades the play hint in over 100 ms, making it visible as the fade starts, and when the
     * background is visible also animates its scale from 1.05 down to 1.
     */
    public void fadeIn(int position) {
        PlayerViewHolder holder = getHolder(position);
        if (holder == null) return;
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(100);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                holder.playHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation anim) {

            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }
        });
        // The scale animation runs only while bgImage is visible, so a hidden background keeps
        // whatever scale it had.
        holder.playHint.startAnimation(animationSet);
        if (holder.bgImage.getVisibility() == View.VISIBLE) {
            ValueAnimator animator = ObjectAnimator.ofFloat(1.05f, 1f);
            animator.addUpdateListener(updatedAnimator -> {
                updatedAnimator.setDuration(100);
                if (updatedAnimator.getAnimatedValue() instanceof Float) {
                    holder.bgImage.setScaleX(((Float) updatedAnimator.getAnimatedValue()));
                    holder.bgImage.setScaleY(((Float) updatedAnimator.getAnimatedValue()));
                }
            });
            animator.start();
        }
    }

    /**
     * Mirror of fadeIn: the hint fades out over 100 ms and becomes GONE only when the fade ends,
     * and a visible background scales up from 1 to 1.05.
     */
    public void fadeOut(int position) {
        PlayerViewHolder holder = getHolder(position);
        if (holder == null) return;
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(100);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                holder.playHint.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            @Override
            public void onAnimationStart(Animation anim) {

            }
        });
        holder.playHint.startAnimation(animationSet);
        if (holder.bgImage.getVisibility() == View.VISIBLE) {
            ValueAnimator animator = ObjectAnimator.ofFloat(1f, 1.05f);
            animator.addUpdateListener(updatedAnimator -> {
                updatedAnimator.setDuration(100);
                if (updatedAnimator.getAnimatedValue() instanceof Float) {
                    holder.bgImage.setScaleX(((Float) updatedAnimator.getAnimatedValue()));
                    holder.bgImage.setScaleY(((Float) updatedAnimator.getAnimatedValue()));
                }
            });
            animator.start();
        }
    }


    public void setListener(PlayerActionListener listener) {
        this.listener = listener;
    }

    /**
     * Non-static inner class, so every holder reads the adapter's context, listener, mainHandler
     * and ready flag directly.
     */
    public class PlayerViewHolder {
        public View itemView;
        /**
         * Largest cd image slide, 400 dp in pixels; applyProgressOffset uses two thirds of it at
         * progress 1.
         */
        private float maxTranslation = 0f;
        /**
         * Screen size captured once in the constructor and used by applyProgressOffset to size the
         * background pan.
         */
        private int screenWidth = 0;
        private int screenHeight = 0;
        /**
         * Last progress passed to applyProgressOffset; the blur callback sets it back to 0 for
         * pages that are not current.
         */
        private double progressValue;
        private boolean isBound = false;
        /**
         * Offset from the pager's current item: 0 is the current song, 1 the next one, and
         * anything else is treated as the previous one.
         */
        private int position = 0;

        public View prevTouchArea;
        public View nextTouchArea;
        public BarrageView barrageView;
        public WaveProgressView waveProgress;
        public ImageView cdImage;
        public PlayerBgImageView bgImage;
        public View bgCover;
        public View defaultBg;
        public View placeholderView;
        public PlayerBgImageView coverImage;
        public PlayerBgImageView blurBg;
        public View glowView;

        public RemixLyricView lyricView;
        public RemixLyricView secondLyricView;


        public KGMarqueeTextView3 titleText;
        public TextView artistText;
        public TextView currentTimeText;
        public TextView timeText;
        public TextView totalTimeText;
        public TextView durationText;
        /**
         * True from onTapDown until 300 ms after onTapUp; while it is set, updateProgress skips
         * the wave value and updateBgPosition does nothing.
         */
        boolean isDraggingProgress;
        /**
         * Set only through setBgLocked; while it is true, updateBgPosition leaves this page's
         * background where it is.
         */
        boolean isBgLocked;

        public KGTransImageButton prevButton;
        public KGTransImageButton playButton;
        public KGTransImageButton nextButton;
        public RelativeLayout playHint;
        public LinearLayout bottomBar;
        public LinearLayout tagContainer;
        public LinearLayout commentContainer;
        public View bgMask;
        public FrameLayout avatarContainer;

        public BarrageViewAgent barrageHolder;


        /**
         * Looks up every view once. initLyric and initTitle use the adapter's context for colours
         * and sizes, and initInfo leaves the wave hidden until updateWave shows it.
         */
        public PlayerViewHolder(View root) {
            this.itemView = root;
            this.screenWidth = DisplayUtil.getScreenSize(root.getContext())[0];
            this.screenHeight = DisplayUtil.getScreenSize(root.getContext())[1];
            maxTranslation = DisplayUtil.dip2px(root.getContext(), 400);

            prevTouchArea = itemView.findViewById(R.id.lp3);
            nextTouchArea = itemView.findViewById(R.id.lp7);
            initBackground(root);
            initLyric(root);
            initTitle(root);
            initButtons(root);
            initBarrage(root);
            initInfo(root);
            initAvatars(root);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setBgLocked(boolean bgLocked) {
            isBgLocked = bgLocked;
        }

        private void initAvatars(View root) {
            avatarContainer = (FrameLayout) root.findViewById(R.id.lp2);
        }

        /**
         * Creates the barrage agent for this page and forwards its callbacks to the adapter's
         * listener: a content tap goes to onBarrageClicked, a tap while tapping is disabled goes
         * to onSeekStart, and count changes go to onBarrageTimeChanged.
         */
        private void initBarrage(View root) {
            barrageView = (BarrageView) root.findViewById(R.id.lpa);
            barrageHolder = new BarrageViewAgent(barrageView);
            barrageHolder.setListener(new BarrageViewAgent.BarrageCallback() {
                @Override
                public void onContentTapped(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean data) {
                    if (listener != null) {
                        listener.onBarrageClicked(data);
                    }
                }

                @Override
                public void onTapDisabled() {
                    if (listener != null) {
                        listener.onSeekStart();
                    }
                }

                @Override
                public void onCountChanged(int current) {
                    if (listener != null) {
                        listener.onBarrageTimeChanged(current);
                    }
                }
            });
        }

        /**
         * Binds the control buttons and also the play hint, blurred background, placeholder and
         * bottom bar views, which the cover and hint code use later.
         */
        private void initButtons(View root) {
            prevButton = (KGTransImageButton) root.findViewById(R.id.lp8);

            playButton = (KGTransImageButton) root.findViewById(R.id.lp_);
            nextButton = (KGTransImageButton) root.findViewById(R.id.lp9);

            playHint = (RelativeLayout) root.findViewById(R.id.lp4);
            blurBg = (PlayerBgImageView) root.findViewById(R.id.lp5);
            placeholderView = root.findViewById(R.id.lp6);
            bottomBar = (LinearLayout) root.findViewById(R.id.loy);
        }

        private void initBackground(View root) {
            glowView = root.findViewById(R.id.ll_);
            cdImage = (ImageView) root.findViewById(R.id.f6i);
            bgImage = (PlayerBgImageView) root.findViewById(R.id.cnt);
            bgCover = root.findViewById(R.id.loz);
            coverImage = (PlayerBgImageView) root.findViewById(R.id.lov);
            defaultBg = root.findViewById(R.id.lox);
        }

        /**
         * Both lyric views get the same colours, sizes, stroke and disabled touch handling.
         * secondLyricView also gets a monospace typeface and the retry message, while lyricView
         * gets the loading message and starts INVISIBLE until updateLyric shows it.
         */
        private void initLyric(View root) {
            lyricView = (RemixLyricView) root.findViewById(R.id.f6k);
            secondLyricView = (RemixLyricView) root.findViewById(R.id.f6l);
            secondLyricView.setTextHighLightColor(context.getResources().getColor(R.color.a63));
            secondLyricView.setBreakFactor(0.65f);
            secondLyricView.setTextColor(context.getResources().getColor(R.color.a6d));
            secondLyricView.setTextSize(DisplayUtil.dip2px(context, 18));
            secondLyricView.setCellRowMargin(DisplayUtil.dip2px(context, 14f));
            secondLyricView.setCellLineSpacing(DisplayUtil.dip2px(context, 3));
            secondLyricView.setSubLyricMarginTop(DisplayUtil.dip2px(context, 3));
            secondLyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
            secondLyricView.setStroke(true);
            //设置不同的描边颜色
            secondLyricView.setStrokeStyle(Color.parseColor("#000000"));
            secondLyricView.setCellAlignMode(1);
            secondLyricView.setPressColor(context.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
            secondLyricView.setNewDefaultMsg("歌词获取失败，点击重试");
            secondLyricView.setDefaultMessageStyle(context.getResources().getColor(R.color.a63));
            secondLyricView.setDisableTouchEvent(true);
            secondLyricView.setCanSlide(false);
            secondLyricView.setCellLongClickEnable(false);
            secondLyricView.setCellClickEnable(false);
            secondLyricView.setTypeface(Typeface.MONOSPACE);
            secondLyricView.setIsBoldText(true);

            lyricView.setTextHighLightColor(context.getResources().getColor(R.color.a63));
            lyricView.setBreakFactor(0.65f);
            lyricView.setTextColor(context.getResources().getColor(R.color.a6d));
            lyricView.setTextSize(DisplayUtil.dip2px(context, 18));
            lyricView.setCellRowMargin(DisplayUtil.dip2px(context, 14f));
            lyricView.setCellLineSpacing(DisplayUtil.dip2px(context, 3));
            lyricView.setSubLyricMarginTop(DisplayUtil.dip2px(context, 3));
            lyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
            lyricView.setStroke(true);
            //设置不同的描边颜色
            lyricView.setStrokeStyle(Color.parseColor("#000000"));
            lyricView.setCellAlignMode(1);
            lyricView.setPressColor(context.getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
            lyricView.setNewDefaultMsg("正在获取歌词");
            lyricView.setDefaultMessageStyle(context.getResources().getColor(R.color.a63));
            lyricView.setDisableTouchEvent(true);
            lyricView.setCanSlide(false);
            lyricView.setCellLongClickEnable(false);
            lyricView.setCellClickEnable(false);
            lyricView.setIsBoldText(true);
            lyricView.setVisibility(View.INVISIBLE);
        }

        /**
         * The texts start empty, so a fresh page shows no title or artist until loadArtistAndTitle
         * delivers them.
         */
        private void initTitle(View root) {
            titleText = (KGMarqueeTextView3) root.findViewById(R.id.f6b);
            titleText.setTextColor(context.getResources().getColor(R.color.a63));
            artistText = (TextView) root.findViewById(R.id.f6e);
            artistText.setTextColor(context.getResources().getColor(R.color.a63));

            titleText.setText("");
            artistText.setText("");

        }

        /**
         * Binds the time texts, tag and comment containers, the background mask and the wave, and
         * hides the wave until updateWave.
         */
        private void initInfo(View root) {
            currentTimeText = (TextView) root.findViewById(R.id.lpc);
            timeText = (TextView) root.findViewById(R.id.lpd);

            tagContainer = (LinearLayout) root.findViewById(R.id.lpb);

            totalTimeText = (TextView) root.findViewById(R.id.lpf);
            durationText = (TextView) root.findViewById(R.id.lpg);
            commentContainer = (LinearLayout) root.findViewById(R.id.lpe);

            bgMask = root.findViewById(R.id.lp1);

            waveProgress = (WaveProgressView) root.findViewById(R.id.lp0);
            waveProgress.reset();
            waveProgress.setVisibility(View.INVISIBLE);
        }

        /**
         * Pans the background by its horizontal overflow times progress. A 1000x1000 bitmap on a
         * 1080x1920 screen scales to width 1920 (1000*1920/1000), which overflows 840 px, so
         * progress 0.5 pans 420 px. The cd image slides left by two thirds of maxTranslation times
         * progress; if maxTranslation is 1200 px, progress 0.5 moves it 400 px from its 74 dp
         * rest.
         */
        public void applyProgressOffset(double progress) {
            progressValue = progress;
            if (this.bgImage != null && this.bgImage.getBitmap() != null) {
                int height = this.bgImage.getBitmap().getHeight();
                // Integer arithmetic: width times screen height is multiplied before the division,
                // and only the final product is scaled by progress.
                int dx = (int) (float) ((this.bgImage.getBitmap().getWidth() * this.screenHeight / height - this.screenWidth) * progress);
                this.bgImage.panBy(dx);
            }
            int translateX = (int) (maxTranslation * progress * 2.0 / 3.0);
            // A negative progress would push the cd image right of its rest position, so the slide
            // is clamped at 0.
            if (translateX < 0) {
                translateX = 0;
            }
            cdImage.setTranslationX(DisplayUtil.dip2px(context, 74) - translateX);
        }

        /**
         * Only the current page loads barrage comments, so the next and previous pages never start
         * their own barrage.
         */
        public void updateBarrageData(KGMusicWrapper curKGMusicWrapper) {
            if (getPosition() != 0) return;
            if (curKGMusicWrapper == null) return;
            barrageHolder.loadForMusic(curKGMusicWrapper);
        }

        /**
         * The hint is shown only on the current page while playback is paused and the data source
         * is prepared, and in that case barrage is disabled too. Pages that are not current, a
         * playing song or an unprepared source all hide the hint.
         */
        public void updateHintVisibility() {
            if (getPosition() != 0) {
                playHint.setVisibility(View.GONE);
            } else {
                if (!PlaybackServiceUtil.isPlaying()) {
                    if (PlaybackServiceUtil.isDataSourcePrepared()) {
                        playHint.setVisibility(View.VISIBLE);
                        barrageHolder.setBarrageEnabled(false);
                    } else {
                        playHint.setVisibility(View.GONE);
                    }
                } else {
                    playHint.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sets all four time texts to 00:00; a null wrapper returns first, so a reused holder
         * keeps the times of its previous page.
         */
        public void resetTimeTexts(KGMusicWrapper curKGMusicWrapper) {
            if (curKGMusicWrapper == null) return;
            curKGMusicWrapper.getKgMusic();
            currentTimeText.setText("00:00");
            timeText.setText("00:00");
            totalTimeText.setText("00:00");
            durationText.setText("00:00");

        }

        /**
         * Wave data from the service is applied only when this page's mix id matches the playing
         * one, so neighbour pages keep the hidden, reset wave. The seek listener is installed
         * again on every call, including when no wave data exists.
         */
        public void updateWave(KGMusicWrapper curKGMusicWrapper, double progress) {
            if (curKGMusicWrapper == null) return;
            if (waveProgress != null) {
                double[] wave = PlaybackServiceUtil.getWaveData();
                if (wave != null) {
                    long curId = curKGMusicWrapper.getMixId();
                    long playingId = PlaybackServiceUtil.getCurrentMixId();
                    if (curId == playingId) {
                        waveProgress.setMixId(curId);
                        waveProgress.setWaveData(wave);
                        waveProgress.setProgress(progress);
                        waveProgress.setDuration(PlaybackServiceUtil.getDuration());
                        waveProgress.setVisibility(View.VISIBLE);
                    }
                }
                waveProgress.setWaveProgressListener(new WaveProgressView.WaveProgressListener() {
                    // Last time computed by a progress callback (duration * progress / 1000);
                    // onTapUp hands it to the barrage agent.
                    long lastPosition;

                    @Override
                    public void onSeekFinished(double progress, long duration) {
                        DebugLog.debug("lmf", "onProgressChange " + progress + "duration：" + duration);
                        DebugLog.debug("lmf", "onProgressChange " + progress + " PlaybackServiceUtil.getDuration()：" + PlaybackServiceUtil.getDuration());

                        // Converts the released fraction back to a time in the units of duration
                        // and seeks with play set to true. For duration 200000 and progress 0.4 it
                        // seeks to 80000.
                        RemixPlayerViewAdapterV5.this.seekTo((long) (duration * progress), true);
                    }

                    @Override
                    public void onTapDown() {
                        if (listener != null) {
                            listener.onSeekStart();
                        }
                        // Blocks updateProgress and updateBgPosition from overwriting the wave and
                        // background while the finger is down.
                        isDraggingProgress = true;
                    }

                    @Override
                    public void onTapUp() {
                        if (listener != null) {
                            listener.onSeekEnd();
                        }
                        // The flag is cleared 300 ms after release, so progress updates in that
                        // window are still skipped.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isDraggingProgress = false;
                            }
                        }, 300);
                        // Puts the drag overlay back: the comment container is hidden, the layers
                        // are lowered again (translationZ needs API 21), barrage is no longer
                        // busy, the mask returns to 40% black and barrage jumps to the last
                        // dragged time.
                        commentContainer.setVisibility(View.INVISIBLE);
                        if (Build.VERSION.SDK_INT >= 21) {
                            waveProgress.setTranslationZ(1);
                            commentContainer.setTranslationZ(1);
                            bgMask.setTranslationZ(0);
                            barrageView.setTranslationZ(1);
                        }
                        barrageHolder.busy = false;
                        bgMask.setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.black_40));
                        barrageHolder.onTimeChanged(lastPosition, true);
                    }

                    @Override
                    public void onTapMove() {
                        // While dragging, the hint is hidden and the wave, comments and barrage
                        // are lifted above the mask. The comment overlay and the 80% black mask
                        // appear only when the wave has data.
                        if (playHint.getVisibility() == View.VISIBLE) {
                            playHint.setVisibility(View.GONE);
                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            waveProgress.setTranslationZ(5);
                            commentContainer.setTranslationZ(5);
                            bgMask.setTranslationZ(3);
                            barrageView.setTranslationZ(5);
                        }
                        if (waveProgress.hasWaveData()) {
                            commentContainer.setVisibility(View.VISIBLE);
                            bgMask.setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.black_80));
                        }
                    }

                    @Override
                    public void onProgressChanging(double progress, long duration) {

                        if (listener != null) {
                            listener.onProgressChanged(progress);
                        }

                        // The background and cd image follow the finger straight away, without the
                        // guards of updateBgPosition.
                        applyProgressOffset(progress);
                        if (duration <= 0) {
                            return;
                        }
                        // Time for display and barrage is duration * progress / 1000; for duration
                        // 200000 and progress 0.25 that gives 50. A duration of 0 or less returns
                        // before the division.
                        long l = (long) (float) ((duration * progress) / 1000);

                        lastPosition = l;
                        String currentValue = DateUtils2.formatDuration(context, l);

                        String duraionValue = DateUtils2.formatDuration(context, (long) (duration / 1000f));
                        if (totalTimeText != null) {
                            totalTimeText.setText(currentValue);
                        }
                        if (durationText != null) {
                            durationText.setText(duraionValue);
                        }
                        // The barrage agent stays marked busy for the whole drag and is cleared in
                        // onTapUp.
                        barrageHolder.busy = true;
                        barrageHolder.onTimeChanged(l, false);
                    }

                    @Override
                    public void onProgressChanged(double progress, long duration) {
                        if (duration <= 0) {
                            return;
                        }
                        long l = (long) (float) ((duration * progress) / 1000);
                        lastPosition = l;
                        barrageHolder.onTimeChanged(l, false);
                    }
                });
            }
        }

        /**
         * The artist comes from KGMusic. The title prefers the wrapper's song name and otherwise
         * uses element 1 of SongNameParser's result for the display name, which is handed to the
         * chain along with Schedulers.io() and AndroidSchedulers.mainThread(). A null wrapper or
         * null KGMusic returns and leaves the old texts.
         */
        public void loadArtistAndTitle(KGMusicWrapper kgMusic) {
            if (kgMusic == null || kgMusic.getKgMusic() == null) {
                return;
            }
            KGMusic music = kgMusic.getKgMusic();
            String displayName = music.getDisplayName();
            String artistName = music.getArtistName();
            e_2.a(displayName).b(Schedulers.io()).d((line) -> SongNameParser.parse(line)).a(AndroidSchedulers.mainThread()).b((songName) -> {
                        String currentDatasourceTitle = songName[1];
                        if (artistText != null) {
                            artistText.setText(artistName);
                        }
                        if (!TextUtils.isEmpty(kgMusic.getSongName())) {
                            if (titleText != null) {
                                titleText.setText(kgMusic.getSongName());
                            }
                        } else {

                            if (titleText != null) {
                                titleText.setText(currentDatasourceTitle);
                            }
                        }
                    }
            );

        }

        /**
         * Adds at most 3 avatars, skipping entries without a URL (they do not count toward the 3),
         * with "{size}" replaced by 100. Each is 25 dp, with left margins of 0, 6 and 12 dp so
         * they overlap, and they are added in reverse order so the first avatar is drawn on top.
         * The container is not cleared here; loadAvatars does that.
         */
        private void showAvatars(List<SingerAvatar> avatars) {
            List<CircleImageView> views = new ArrayList<>();
            int offset = 0;
            for (SingerAvatar avatar : avatars) {
                if (avatar.avatarUrl == null) continue;
                if (offset >= 3) {
                    break;
                }
                String url = avatar.avatarUrl.replace("{size}", "100");
                CircleImageView circleImageView = new CircleImageView(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 25f), DisplayUtil.dip2px(context, 25f));
                layoutParams.setMargins(DisplayUtil.dip2px(context, 6) * offset, 0, 0, 0);
                offset++;
                circleImageView.setLayoutParams(layoutParams);
                Glide.with(context).load(url).placeholder(R.drawable.fgz).into(circleImageView);
                views.add(circleImageView);
            }

            for (int i = views.size() - 1; i >= 0; i--) {
                avatarContainer.addView(views.get(i));
            }

            avatarContainer.setOnClickListener(new View.OnClickListener() {
                public void notifyAvatarsClicked(View v) {
                    if (listener != null) {
                        listener.onAvatarsClicked(avatars);
                    }
                }

                @Override
                public void onClick(View v) {

                    // The click is tracked inside a catch-all, so a failure in tracking cannot
                    // stop the listener from being notified.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    notifyAvatarsClicked(v);
                }

            });
        }

        /**
         * The singer request is made inside the subscribe lambda with the wrapper's hash, display
         * name and mix id, and the result is handled in the next lambda. The boolean argument is
         * not read.
         */
        public void loadAvatars(KGMusicWrapper curKGMusicWrapper, boolean isPlaying) {
            e_2.a((Subscriber<? super List<SingerAvatar>> subscriber) -> {
                SingerAvatarProtocol.Params params = new SingerAvatarProtocol.Params(curKGMusicWrapper.getHashValue(), curKGMusicWrapper.getDisplayName(), curKGMusicWrapper.getMixId());
                List<SingerAvatar> avatars = SingerAvatarProtocol.requestSingers(params.hashValue, params.displayName, params.mixId);
                subscriber.onNext(avatars);
                subscriber.onCompleted();
            }).b(Schedulers.io()).a(AndroidSchedulers.mainThread()).a(avatars -> {
                // Old avatars are cleared before adding new ones, so an empty result leaves the
                // container empty. Errors also clear the container.
                avatarContainer.removeAllViews();
                if (CollectionUtils.isNotEmpty(avatars)) {
                    showAvatars(avatars);
                }
            }, (throwable) -> {
                avatarContainer.removeAllViews();
            });
        }

        /**
         * The work is posted to the main handler, so it runs after instantiateItem has returned.
         * With ready true the cd image is INVISIBLE and the background and its cover are VISIBLE.
         * An empty URL after the "{size}" to 480 replacement shows the default background but
         * still starts a load, "h5" switches to loadAvatarCover, and a null KGMusic or cover URL
         * loads "" with the default background shown.
         */
        public void updateCover(KGMusicWrapper songWrapper, double progress, int dx) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cdImage.setVisibility(ready ? View.INVISIBLE : View.VISIBLE);
                    bgImage.setVisibility(ready ? View.VISIBLE : View.INVISIBLE);
                    bgCover.setVisibility(ready ? View.VISIBLE : View.INVISIBLE);

                    final KGMusicWrapper curKGMusicWrapper = songWrapper;
                    if (curKGMusicWrapper != null) {
                        KGMusic kgMusic = curKGMusicWrapper.getKgMusic();

                        BlurredBgTarget.OnBlurredListener blurredListener = new BlurredBgTarget.OnBlurredListener() {

                            @Override
                            public void onBlurred(Bitmap bitmap) {
                                // When the blurred bitmap arrives, the background is panned by its
                                // overflow times the progress captured at call time, using the
                                // same formula as applyProgressOffset.
                                if (bgImage == null || bitmap == null) {
                                    return;
                                }
                                int imgHeight = bitmap.getHeight();
                                int imgWidth = bitmap.getWidth();
                                int viewWidth = DisplayUtil.getScreenSize(context)[0];
                                int viewHeight = DisplayUtil.getScreenSize(context)[1];
                                int offsetX = (int) (imgWidth * viewHeight / imgHeight - viewWidth);
                                bgImage.panBy((int) (float) (offsetX * progress));
                                if (getPosition() != 0) {
                                    progressValue = 0;
                                }
                            }
                        };

                        if (kgMusic != null && kgMusic.getCoverUrl() != null) {
                            String url = kgMusic.getCoverUrl().replace("{size}", "480");
                            if (TextUtils.isEmpty(url)) {
                                defaultBg.setVisibility(View.VISIBLE);
                                placeholderView.setVisibility(View.VISIBLE);
                                bgImage.setVisibility(View.GONE);
                                BlurredBgTarget target = new BlurredBgTarget(cdImage, coverImage, bgImage, blurBg, blurredListener);
                                Glide.with(context).load(url).asBitmap()
                                        .transcode(new BitmapTranscoder(context), BitmapHolder.class)
                                        .placeholder(com.zaltatro.common.R.drawable.remix_player_img_bg).into(target);
                            } else {
                                if (url.equals("h5")) {
                                    loadAvatarCover(curKGMusicWrapper, blurredListener);
                                } else {
                                    defaultBg.setVisibility(View.GONE);
                                    placeholderView.setVisibility(View.GONE);
                                    bgImage.setVisibility(View.VISIBLE);
                                    BlurredBgTarget target = new BlurredBgTarget(cdImage, coverImage, bgImage, blurBg, blurredListener);
                                    Glide.with(context).load(url).asBitmap()
                                            .transcode(new BitmapTranscoder(context), BitmapHolder.class)
                                            .placeholder(com.zaltatro.common.R.drawable.remix_player_img_bg).into(target);
                                }
                            }
                        } else {
                            defaultBg.setVisibility(View.VISIBLE);
                            placeholderView.setVisibility(View.VISIBLE);
                            bgImage.setVisibility(View.GONE);
                            BlurredBgTarget target = new BlurredBgTarget(cdImage, coverImage, bgImage, blurBg, blurredListener);
                            Glide.with(context).load("").asBitmap()
                                    .transcode(new BitmapTranscoder(context), BitmapHolder.class)
                                    .placeholder(com.zaltatro.common.R.drawable.remix_player_img_bg).into(target);
                        }
                    }
                }
            });
        }


        /**
         * Loads the first avatar image as the cover. An exception in the request is caught and
         * null is emitted, which takes the default-background path, and only other failures reach
         * the error lambda. The subscription goes to SubscriptionManager, the same one release3
         * releases.
         */
        void loadAvatarCover(final KGMusicWrapper curKGMusicWrapper, BlurredBgTarget.OnBlurredListener listener) {
            Subscription subscription = e_2.a((Subscriber<? super List<AvatarImage>> subscriber) -> {
                        List<AvatarImage> avatarImages = null;
                        try {
                            avatarImages = new AvatarHttpClient().requestAvatars(curKGMusicWrapper.getHashValue(), curKGMusicWrapper.getDisplayName(), curKGMusicWrapper.getMixId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        subscriber.onNext(avatarImages);
                        subscriber.onCompleted();
                    }).b(Schedulers.io())
                    .a(AndroidSchedulers.mainThread())
                    .a((List<AvatarImage> avatarImages) -> {
                        if (avatarImages != null && avatarImages.size() > 0) {
                            AvatarImage avatarImage = avatarImages.get(0);

                            defaultBg.setVisibility(View.GONE);
                            placeholderView.setVisibility(View.GONE);
                            bgImage.setVisibility(View.VISIBLE);
                            String url = avatarImage.getUrl();
                            BlurredBgTarget target = new BlurredBgTarget(cdImage, coverImage, bgImage, blurBg, listener);
                            Glide.with(context).load(url).asBitmap()
                                    .transcode(new BitmapTranscoder(context), BitmapHolder.class)
                                    .placeholder(com.zaltatro.common.R.drawable.remix_player_img_bg).into(target);

                        } else {
                            defaultBg.setVisibility(View.VISIBLE);
                            placeholderView.setVisibility(View.VISIBLE);
                            bgImage.setVisibility(View.GONE);
                        }
                    }, (throwable) -> {
                        if (DebugLog.isDebug) {
                            ToastUtils.show(throwable.toString());
                        }
                        DebugLog.logException(throwable);
                        // On error the default background and placeholder are shown through a
                        // post, and bgImage is not hidden on this path.
                        defaultBg.post(() -> {
                            defaultBg.setVisibility(View.VISIBLE);
                            placeholderView.setVisibility(View.VISIBLE);
                        });
                    });
            SubscriptionManager.getInstance().add(subscription);
        }


        void bind() {
            isBound = true;
        }

        /**
         * Undoes what instantiateItem set up for lyrics: lyricView is released and unregistered
         * from LyricManager, and the title marquee is stopped. The barrage agent is released
         * separately by the caller.
         */
        public void unbind() {
            isBound = false;
            if (lyricView != null) {
                lyricView.release();
                LyricManager.getInstance().removeLyricView(lyricView);
            }
            if (titleText != null) {
                titleText.stopMarquee();
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("lmf", "destroyItem");
            }
        }

    }


    @Override
    public void a(ViewGroup container) {
        // Only delegates to the superclass.
        super.a(container);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages, which
        // runs the offset-based filling in instantiateItem again against the current service
        // state.
        return POSITION_NONE;
    }


    /**
     * Receives every user action from the pages. Method names do not always match the view that
     * triggers them, so the calls above show which view reaches which method.
     */
    public interface PlayerActionListener {

        void onPrevious();

        void onSeekEnd();

        void onPlayToggle();

        void onProgressChanged(double progress);

        void onBarrageTimeChanged(int current);

        void onBarrageClicked(MusicBarrageResultEntity.BarrageDataBean.BarrageContentBean data);

        void onAvatarsClicked(List<SingerAvatar> avatars);

        void onSeekStart();

        void onNextClicked();

        void onListClicked();

        void onCommentClicked();

        void onPlayClicked();
    }

}
