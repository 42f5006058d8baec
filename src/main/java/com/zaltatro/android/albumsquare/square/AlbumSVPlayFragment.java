/*
 * Full-screen short-video player screen: it plays a URL passed in the arguments from a start
 * position and overlays the video's author, caption, song and counts, with like, follow, comment
 * and more-actions controls. initViews binds the player delegate to the player view at screen size
 * and keeps the cover and mask visible until the first frame. It wires the overlay, click
 * listeners and a playback-state receiver only when an entity was passed. Like and follow taps go
 * to the presenter, which reports back through updateLikeState and onFollowStateChanged; these
 * change the shared videoEntity and post changes on EventBus. Playback pauses and resumes with the
 * fragment lifecycle, global music-state broadcasts and AlbumPositionEvent messages.
 */
package com.zaltatro.android.albumsquare.square;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.event.AlbumDeleteVideoEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumPositionEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumRemoveVideoEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumSignalEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumVideoEvent;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.view.AlbumSVPlayerView;
import com.zaltatro.android.albumsquare.square.view.SaveProgressDialog;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

@FragmentId(value = 393555396)
public class AlbumSVPlayFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Created in initViews, so it is null until onViewCreated runs; onResume, the receiver and
     * AlbumPositionEvent handling check for that.
     */
    private AlbumSVPlayerDelegate player;
    private AlbumSVPlayerView playerView;
    private ImageView coverImage;
    private View coverMask;
    private ImageView avatarView, followButton, songIcon;
    private TextView nicknameView, cityView, titleView, songNameView,
            likeCountView, commentCountView, shareCountView;
    private ImageButton likeButton, shareButton, moreButton;
    private LinearLayout infoLayout;
    private RelativeLayout likeContainer, cityContainer, songContainer;

    /**
     * Width at index 0 and height at index 1, read by the ContainerDimenProvider given to the
     * player.
     */
    private int[] screenSize;
    /**
     * onFragmentPause clears this and onFragmentResume sets it, so onResume restarts playback only
     * when the fragment was not paused at the delegate level.
     */
    private boolean shouldResumePlayer = true;
    /**
     * currentUserId comes from the arguments. It is compared with the author id to choose between
     * finishing and opening a guest album, and with the logged-in id to decide whether the item is
     * deletable. startPosition is the seek offset applied right after the source is set.
     */
    private long currentUserId, startPosition;

    /**
     * Reset before each follow request, so the follow animation plays at most once per request
     * even if the callback arrives more than once.
     */
    private boolean followAnimationShown = false;
    /**
     * Set when a double-tap like is sent and cleared in updateLikeState on both failure and
     * success; only the double-tap path reads it.
     */
    private boolean likeRequesting = false;

    private AlbumVideoEntity videoEntity;
    /**
     * playFrom is a source code from the arguments: 3 enables the removal event in onDestroyView,
     * and 2 enables the remove-like option in the more dialog. originalLikeState snapshots is_like
     * at setup for that comparison.
     */
    private int playFrom, originalLikeState;
    private AlbumSVPlayerPresenter presenter;

    /**
     * Shared by the download callbacks below. onFinish replaces it, and onProgress and onError act
     * on whichever instance is current.
     */
    SaveProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any view exists so that follow-helper preparation starts
        // early; it is released in onDestroy.
        presenter = new AlbumSVPlayerPresenter(this);
        presenter.prepareFollowAsync();
        // Paired with the unregister in onDestroy; the onEventMainThread methods receive events
        // between these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later, in initViews, once onViewCreated runs.
        return inflater.inflate(R.layout.db, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        screenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
        enableTitleDelegate();
        initDelegates();

        // 4 matches View.INVISIBLE, so the title bar keeps its space but only the white-tinted
        // back button below stays useful over the video.
        getTitleDelegate().setTitleVisibility(4);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackIcon(R.drawable.aus);
        getTitleDelegate().getBackButton().setColorFilter(Color.parseColor("#ffffff"));

        likeContainer = (RelativeLayout) findViewById(R.id.etb);
        playerView = (AlbumSVPlayerView) findViewById(R.id.etc);
        // Cover and mask are forced visible here and hidden only in onFirstFrame, so the player
        // area is never blank before decoding produces a frame.
        coverImage = (ImageView) findViewById(R.id.esf);
        coverImage.setVisibility(View.VISIBLE);
        coverMask = findViewById(R.id.c6p);
        coverMask.setVisibility(View.VISIBLE);
        player = new AlbumSVPlayerDelegate();
        player.setPlayCallback(new AlbumSVPlayerDelegate.PlayerStateCallback() {
            @Override
            public void onPrepared() {
            }
            @Override
            public void onFirstFrame() {
                coverImage.setVisibility(View.GONE);
                coverMask.setVisibility(View.GONE);
            }
            @Override
            public void onPlayError() {
            }
        });
        // The provider reports the full screen size fetched above as the container size.
        player.attachView(playerView, new AlbumSVPlayerDelegate.ContainerDimenProvider() {
            @Override
            public int getWidth() {
                return screenSize[0];
            }
            @Override
            public int getHeight() {
                return screenSize[1];
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            String playUrl = bundle.getString("play_url");
            startPosition = bundle.getLong("start_position");
            if (DebugLog.enabled) {
                DebugLog.log("AlbumSVPlayFragment", "play url = " + playUrl
                        + ", mStartPosition = " + startPosition);
            }
            // Playback starts only for a non-empty URL. The seek follows setPlaySource so it
            // applies to that source, and the AlbumSignalEvent tells bus subscribers that a source
            // was set.
            if (!TextUtils.isEmpty(playUrl)) {
                player.setPlaySource(playUrl, 0);
                player.seekTo(startPosition);
                EventBus.getDefault().post(new AlbumSignalEvent());
            }
            // These are read whether or not a URL was present.
            videoEntity = (AlbumVideoEntity) bundle.getSerializable("play_entity");
            playFrom = bundle.getInt("play_from");
            currentUserId = bundle.getLong("current_user_id");
        }

        infoLayout = (LinearLayout) findViewById(R.id.ezz);
        nicknameView = (TextView) findViewById(R.id.f0b);
        cityContainer = (RelativeLayout) findViewById(R.id.f09);
        cityView = (TextView) findViewById(R.id.f0a);
        titleView = (TextView) findViewById(R.id.f0c);
        songContainer = (RelativeLayout) findViewById(R.id.f0d);
        songIcon = (ImageView) findViewById(R.id.f0e);
        songNameView = (TextView) findViewById(R.id.f0f);
        avatarView = (ImageView) findViewById(R.id.f01);
        likeButton = (ImageButton) findViewById(R.id.f03);
        shareButton = (ImageButton) findViewById(R.id.f05);
        moreButton = (ImageButton) findViewById(R.id.f07);
        likeCountView = (TextView) findViewById(R.id.f04);
        commentCountView = (TextView) findViewById(R.id.f06);
        shareCountView = (TextView) findViewById(R.id.f08);
        ((ImageView)findViewById(R.id.f0_)).setColorFilter(Color.parseColor("#0fe99d"));
        followButton = (ImageView) findViewById(R.id.f02);

        // Everything below, including all click listeners and the broadcast receiver, depends on
        // an entity; without one the overlay keeps layout defaults and taps do nothing.
        if (videoEntity != null) {
            originalLikeState = videoEntity.is_like;
            if (!TextUtils.isEmpty(videoEntity.cover)) {
                com.bumptech.glide.Glide.with(this)
                        .load(videoEntity.cover)
                        .asBitmap()
                        .placeholder(R.drawable.bwf)
                        .into(coverImage);
            }
            if (!TextUtils.isEmpty(videoEntity.nickname)) {
                nicknameView.setText(String.format("@%s", videoEntity.nickname));
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setOnClickListener(this);
            }
            if (!TextUtils.isEmpty(videoEntity.city)) {
                cityContainer.setVisibility(View.VISIBLE);
                cityView.setText(videoEntity.city);
            } else {
                cityContainer.setVisibility(View.GONE);
            }
            // The caption source depends on the bucket: title for "fxvideo", desc for
            // "sharevideo". Any other bucket, or empty text, hides it.
            if ("fxvideo".equals(videoEntity.video_bss_bucket)
                    && !TextUtils.isEmpty(videoEntity.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(videoEntity.title);
            } else if ("sharevideo".equals(videoEntity.video_bss_bucket)
                    && !TextUtils.isEmpty(videoEntity.desc)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(videoEntity.desc);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(videoEntity.song_name)) {
                songContainer.setVisibility(View.VISIBLE);
                songIcon.setColorFilter(Color.parseColor("#ffffff"));
                songNameView.setText(videoEntity.song_name);
            } else {
                songContainer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(videoEntity.header)) {
                com.bumptech.glide.Glide.with(this)
                        .load(videoEntity.header)
                        .asBitmap()
                        .placeholder(R.drawable.fgz)
                        .into(avatarView);
            }
            updateFollowButton();

            // Red marks a liked video and white an unliked one; updateLikeState applies the same
            // rule after a toggle.
            likeButton.setColorFilter(Color.parseColor(videoEntity.is_like == 1 ? "#fb5555" : "#ffffff"));
            updateCounts(videoEntity);

            avatarView.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            followButton.setOnClickListener(this);
            likeContainer.setOnClickListener(this);

            registerPlayStateReceiver();
        }
    }

    /**
     * INVISIBLE keeps the button's space when already following. Otherwise the follow icon is set
     * again, which also undoes the image swapped in by playFollowAnimation.
     */
    private void updateFollowButton() {
        if (videoEntity.is_follow == 1) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.setImageResource(R.drawable.bel);
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts go through AlbumSquareUtil.formatCount. The share count shows only when it is
     * positive; at zero a fixed text label replaces the number.
     */
    private void updateCounts(AlbumVideoEntity entity) {
        likeCountView.setText(AlbumSquareUtil.formatCount(entity.like_num));
        commentCountView.setText(AlbumSquareUtil.formatCount(entity.comment_num));
        if (videoEntity.share_num > 0) {
            shareCountView.setText(AlbumSquareUtil.formatCount(entity.share_num));
        } else {
            shareCountView.setText("分享");
        }
    }


    /**
     * Reacts to global music play-state changes: the video pauses while music plays and resumes
     * otherwise. Broadcasts are ignored once AlbumSquareUtil.isFromSvPlay is false, which
     * onDestroyView sets.
     */
    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.music.playstatechanged".equals(intent.getAction())) {
                if (player == null) {
                    return;
                }
                if (!AlbumSquareUtil.isFromSvPlay) {
                    return;
                }
                if (PlaybackServiceUtil.isPlaying()) {
                    player.pausePlay();
                } else {
                    player.resumePlay();
                }
            }
        }
    };

    /**
     * Registered through BroadcastHelper and unregistered in onDestroy with the same helper.
     */
    private void registerPlayStateReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastHelper.registerReceiver(playStateReceiver, filter);
    }


    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Keeps the host from showing its shared playing bar over the full-screen video.
     */
    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers onResume running before initViews has created the player.
        if (shouldResumePlayer && player != null) {
            player.resumePlay();
        }
    }

    @Override
    public void onFragmentResume() {
        // Re-enables onResume restarts and resumes playback right away.
        super.onFragmentResume();
        shouldResumePlayer = true;
        player.resumePlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses on every host pause, whatever shouldResumePlayer holds.
        player.pausePlay();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The flag is cleared in every case, but the player is paused here only when
        // AlbumSquareUtil.canRefresh is true.
        shouldResumePlayer = false;
        if (AlbumSquareUtil.canRefresh) {
            player.pausePlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is a shared static flag, so clearing it makes the receiver ignore music broadcasts.
        AlbumSquareUtil.isFromSvPlay = false;
        // Posts a removal only when opened from source 3 and the user un-liked during this
        // session. For example, original 1 and current 0 posts it; 0 to 1, or no change, posts
        // nothing.
        if (playFrom == 3 &&
                videoEntity.is_like != originalLikeState &&
                videoEntity.is_like == 0) {
            EventBus.getDefault().post(new AlbumRemoveVideoEvent(videoEntity));
        }
    }

    @Override
    public void onDestroy() {
        // The player is stopped before it is detached from its view; then the presenter helper,
        // the bus and the receiver are released before super runs.
        player.stopPlay();
        player.detachView();
        presenter.releaseFollowHelper();
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(playStateReceiver);
        super.onDestroy();
    }

    /**
     * Dispatches by view id. It is reached through onClick after click tracking.
     */
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.etb: //double-click to like
                // Double-tap like works only on an unliked video with no pending double-tap
                // request. Offline or logged-out states are ignored silently, and the request
                // sends 1 only when isDoubleClick with window argument 500 reports a double tap.
                if (videoEntity.is_like == 0 && !likeRequesting) {
                    if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                        return;
                    }
                    if (!UserPrefs.hasValidUser()) {
                        return;
                    }
                    if (AlbumSquareUtil.isDoubleClick(500)) {
                        likeRequesting = true;
                        presenter.sendAlbumRequest(videoEntity.video_id,
                                0, 1);
                    }
                }
                break;
            case R.id.f01: //click avatar
            case R.id.f0b: //click nickname
                // Authors with a non-positive id are ignored. Tapping the author whose album
                // opened this player finishes back to it; any other author opens their guest album
                // with the current follow state.
                if (videoEntity.userid > 0) {
                    if (currentUserId == videoEntity.userid) {
                        finish();
                    } else {
                        AlbumSquareUtil.toGuestAlbumMineMainFragment(this,
                                videoEntity.userid, videoEntity.is_follow);
                    }
                    StatisticsReporter.report(new EasyTraceTask(
                            KGCommonApplication.getContext(),
                            EasyTraceKeys.SV_PLAY_CLICK_USER
                    ));
                }
                break;
            case R.id.f02: //click to follow
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    // Unlike the double-tap path, this path tells the user why nothing happens: a
                    // toast when offline and the login screen when logged out.
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startLoginFragment(this, "其他");
                    return;
                }
                if (videoEntity.is_follow == 0) {
                    followAnimationShown = false;
                    // The button stays unclickable until onFollowStateChanged restores it for this
                    // author.
                    view.setClickable(false);
                    presenter.followUser(videoEntity.userid);
                }
                break;
            case R.id.f03: //click to like
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startLoginFragment(this, "其他");
                    return;
                }
                // Disabled until updateLikeState re-enables it. The request sends 0 when already
                // liked and 1 otherwise; this path neither checks nor sets likeRequesting.
                view.setClickable(false);
                presenter.sendAlbumRequest(videoEntity.video_id,
                        0, videoEntity.is_like == 1 ? 0 : 1);
                break;
            case R.id.f05: //click to comment
                AlbumSquareUtil.openCommentFragment(AlbumSVPlayFragment.this, videoEntity, 2);
                break;
            case R.id.f07: //click more
                // Deletable only when a user is logged in and is the same user whose album opened
                // this player.
                boolean deletable = UserPrefs.hasValidUser() &&
                        currentUserId == UserPrefs.getValidUserId();
                boolean removeLikeFlag = playFrom == 2 && deletable;
                AlbumSquareUtil.showMoreDialog(AlbumSVPlayFragment.this, videoEntity,
                        2, removeLikeFlag, new AlbumSquareUtil.DownloadListener2() {
                            @Override
                            public void onProgress(long total, int percentage) {
                                if (progressDialog != null) {
                                    progressDialog.updateProgress(percentage);
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Any dialog still showing is dismissed before a new
                                // SaveProgressDialog is shown.
                                progressDialog = new SaveProgressDialog(getContext());
                                progressDialog.show();
                            }

                            @Override
                            public void onError() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                break;
        }
    }

    public void onEventMainThread(AlbumDeleteVideoEvent event) {
        if (DebugLog.enabled) {
            // Any delete event closes this screen, whichever video it carries.
            DebugLog.log("AlbumSVPlayFragment","AlbumDeleteVideoEvent " + event.mAlbumVideoEntity);
        }
        finish();
    }

    public void onEventMainThread(AlbumPositionEvent event) {
        if (player == null) {
            return;
        }
        // Only position 2 applies here; enabled resumes and anything else pauses.
        if (event.position != 2) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("AlbumSVPlayFragment","AlbumPlayerEvent " + event.position
                    + ", " + event.enabled);
        }
        if (event.enabled) {
            player.resumePlay();
        } else {
            player.pausePlay();
        }
    }

    /**
     * Presenter callback for both like paths. The like button is re-enabled first on every
     * outcome. An isLike of -1 or a negative position counts as failure: it shows an error toast
     * and clears likeRequesting.
     */
    public void updateLikeState(String postId, int position, int isLike) {
        if (DebugLog.enabled) {
            DebugLog.log("AlbumSVPlayFragment", "updateFollowState videoId = " + postId
                    + ", position = " + position + ", isLike = " + isLike);
        }
        likeButton.setClickable(true);
        if (isLike == -1 || position < 0) {
            ToastUtils.showError(getContext(), "点赞失败");
            likeRequesting = false;
            return;
        }
        // Only a result for the shown video id changes state. like_num goes from 10 to 11 on like,
        // and on unlike it stays at 0 rather than going negative.
        if (videoEntity != null && postId != null && postId.equals(videoEntity.video_id)) {
            videoEntity.is_like = isLike;
            if (isLike == 1) {
                videoEntity.like_num++;
                StatisticsReporter.report(new EasyTraceTask(
                        KGCommonApplication.getContext(),
                        EasyTraceKeys.SV_PLAY_LIKE
                ));
            } else {
                if (videoEntity.like_num > 0) {
                    videoEntity.like_num--;
                }
            }
            likeButton.setColorFilter(Color.parseColor(videoEntity.is_like == 1 ? "#fb5555" : "#ffffff"));
            // The fragment also receives this event itself, which refreshes the counts on screen.
            EventBus.getDefault().post(new AlbumVideoEvent(videoEntity));
        }
        likeRequesting = false;
    }

    public void onEventMainThread(AlbumVideoEvent event) {
        if (DebugLog.enabled) {
            DebugLog.log("AlbumSVPlayFragment","AlbumPlayerDataUpdateEvent " + event.albumVideoEntity);
        }
        // Refreshes counts from any posted entity with a non-null payload, including entities for
        // other videos.
        if (event.albumVideoEntity != null) {
            updateCounts(event.albumVideoEntity);
        }
    }

    public void onFollowStateChanged(boolean isFollow, String userId) {
        // The author id is compared in string form, so callbacks for other users are ignored and
        // their buttons stay as they are.
        if (String.valueOf(videoEntity.userid).equals(userId)) {
            followButton.setClickable(true);
            videoEntity.is_follow = isFollow ? 1 : 0;
            // A follow plays the animation once per request; an unfollow restores the follow
            // button through updateFollowButton.
            if (isFollow) {
                if (!followAnimationShown) {
                    followAnimationShown = true;
                    playFollowAnimation();
                }
            } else {
                updateFollowButton();
            }
        }
    }

    private void playFollowAnimation() {
        // Runs only while the button is visible: it shows the followed icon, then hides the button
        // after 1000 ms.
        if (followButton.getVisibility() == View.VISIBLE) {
            followButton.setImageResource(R.drawable.bem);
            followButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (followButton != null) {
                        followButton.setVisibility(View.INVISIBLE);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View view) {
        // Tracking failures are swallowed so they never stop handleClick from running.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }
        handleClick(view);
    }
}
