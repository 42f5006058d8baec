/*
 * Builds a video control overlay that sits over a player: a thin progress bar, a gradient bottom
 * bar holding back and volume buttons, a top-left play button, an optional cover image and a
 * centered play/pause button. The constructor sizes and creates every view once, and setPlayer
 * then registers a PlayerListener whose events update the overlay before forwarding to the
 * ClickCallback. Timed work runs through a Handler: FADE_OUT hides the controls 3000 ms after they
 * are shown, but only while the player is playing, and REFRESH polls the progress every 500 ms
 * during playback. The shown, locked and disabled flags are shared by the show, hide and lock
 * methods and decide which views may be revealed.
 */
package com.qq.e.comm.plugin.gdtnativead.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.comm.plugin.image.FlowZoneUtils;
import com.qq.e.comm.plugin.util.DensityUtil;
import com.qq.e.comm.plugin.video.player.ControlView;
import com.qq.e.comm.plugin.video.player.ImageResources;
import com.qq.e.comm.plugin.video.player.PlayerContainer;
import com.qq.e.comm.plugin.video.player.PlayerContainer.ContainerListener;
import com.qq.e.comm.plugin.video.player.PlayerStates.PlayerListener;
import com.qq.e.comm.plugin.video.player.PlayerStates.PlayerState;
import com.qq.e.comm.plugin.video.player.VideoPlayer;
import com.qq.e.comm.plugin.video.player.VideoPlayerView.PlayerCallback;
import com.qq.e.comm.plugin.widget.ItemInfo;
import com.qq.e.comm.util.GDTLogger;

import java.lang.ref.WeakReference;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class VideoControlView extends FrameLayout implements ControlView, ContainerListener {

    /**
     * Called from onPlaying every time the player reports playing, not only on the first start.
     */
    @SdkMark(code = 55)
    public interface ReadyListener {
        void onReady();
    }

    /**
     * setCallback keeps a callback only if it implements this interface. onPlayPause comes from
     * the top-left play button, and onVisibilityChanged gets the playing state as it was before
     * the center button toggles it.
     */
    @SdkMark(code = 55)
    public interface ClickCallback extends PlayerCallback {
        void onVisibilityChanged(boolean isVideoPlaying);

        void onPlayPause();
    }

    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * Set only by disableControls and never cleared. Once it is true, showControlsDelayed no
     * longer reveals the center button or the bottom bar, and updateVolumeVisibility keeps the
     * volume button hidden.
     */
    private boolean disabled = false;
    private boolean progressVisible;
    private boolean coverEnabled;
    private boolean locked;
    /**
     * True while the center button and bottom bar count as revealed. showControlsDelayed sets it
     * and only hideControls clears it, and isShown returns it in place of the View method of the
     * same name.
     */
    private boolean shown;
    /**
     * Only the values 4 and 3 change the layout in setScreenMode. Mode 4 also hides the back
     * button and selects the small play icon.
     */
    private int screenMode;
    private int padding;
    private int buttonSize;
    private int smallPadding;
    private int smallButtonSize;

    private int coverSize;
    private int smallCoverSize;
    private PlayerContainer container;

    private FrameLayout controlContainer;

    private ItemInfo progressBar;

    private ImageView playButton;

    private ImageView coverImage;

    private ImageView centerPlayButton;

    private FrameLayout bottomBar;
    private ImageView backButton;
    private ImageView volumeButton;
    private String coverUrl;
    private VideoPlayer player;

    private Context context;
    private ClickCallback callback;
    private ReadyListener listener;

    /*
     * 构造
     */
    public VideoControlView(Context context, int screenMode, String coverUrl) {
        // Both the progress bar and the cover start out enabled.
        this(context, screenMode, coverUrl, true, true);
    }

    public VideoControlView(Context context, int screenMode, String coverUrl, boolean progressVisible,
                            boolean coverEnabled) {
        super(context);
        this.coverUrl = coverUrl;
        this.screenMode = screenMode;
        this.progressVisible = progressVisible;
        this.coverEnabled = coverEnabled;
        // The application context is used only for dp conversion and icon bitmaps. Child views are
        // created with getContext(), which is the context passed to super.
        this.context = context.getApplicationContext();
        // initSizes has to run before initViews, because the button layout params read buttonSize,
        // padding and coverSize.
        initSizes();
        initViews();
    }

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }
    

    private void initSizes() {
        padding = DensityUtil.dpToPx(context, 12);
        smallPadding = DensityUtil.dpToPx(context, 12);
        // Each button is its icon area plus padding on both sides, so 24dp + 12dp * 2 = 48dp. The
        // small variant on the next line is 30dp + 24dp = 54dp.
        buttonSize = DensityUtil.dpToPx(context, 24) + padding * 2;
        smallButtonSize = DensityUtil.dpToPx(context, 30) + smallPadding * 2;

        coverSize = DensityUtil.dpToPx(context, 46);
        smallCoverSize = DensityUtil.dpToPx(context, 56);
    }

    private void initViews() {
        container = new PlayerContainer(getContext());
        container.setBackgroundColor(Color.TRANSPARENT);
        // Index 0 puts the container beneath any children added to this view later.
        addView(container, 0);
        container.setContainerListener(this);

        controlContainer = new FrameLayout(getContext());
        // -1 is MATCH_PARENT in both directions, so the controls fill the player container.
        container.addView(controlContainer, new LayoutParams(-1, -1));
        initProgressBar();
        initButtons();
    }

    /**
     * 初始化进度条
     */
    private void initProgressBar() {
        if (progressBar == null) {
            progressBar = new ItemInfo(getContext());
            // A fixed maximum of 100 lets updateProgress pass a percentage directly.
            progressBar.setMax(100);
        }
        progressBar.setVisibility(progressVisible ? VISIBLE : INVISIBLE);
        // A strip 3dp high, pinned to the bottom edge of the control container.
        LayoutParams layoutParams = new LayoutParams(-1, DensityUtil.dpToPx(context, 3));
        layoutParams.gravity = Gravity.BOTTOM;
        controlContainer.addView(progressBar, layoutParams);
    }

    /**
     * 初始化按钮
     */
    private void initButtons() {
        if (bottomBar == null) {
            bottomBar = new FrameLayout(getContext());
            // A three-stop gradient drawn from top to bottom, ending fully transparent, behind the
            // bar's buttons.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x80000000, 0x40000000, 0x00000000});
            drawable.setShape(GradientDrawable.RECTANGLE);
            bottomBar.setBackgroundDrawable(drawable);
            bottomBar.setPadding(0, 0, 0, padding);
        }
        // Full width with wrap-content height. The bar stays invisible until showControlsDelayed
        // or setLocked(false) reveals it.
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        controlContainer.addView(bottomBar, layoutParams);
        bottomBar.setVisibility(INVISIBLE);

        // back button
        if (backButton == null) {
            backButton = new ImageView(getContext());
            backButton.setImageBitmap(ImageResources.getBackIcon(context));
            backButton.setOnClickListener(backClickListener);
        }
        layoutParams = new LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // The back button is the rightmost button, and its left padding is halved so the gap it
        // shares with the volume button stays narrow.
        backButton.setPadding(padding / 2, padding, padding, padding);
        backButton.setLayoutParams(layoutParams);
        bottomBar.addView(backButton);

        // volume button
        if (volumeButton == null) {
            volumeButton = new ImageView(getContext());
            volumeButton.setImageBitmap(ImageResources.getVolumeIcon(context));
            volumeButton.setOnClickListener(volumeClickListener);
        }
        layoutParams = new LayoutParams(buttonSize, buttonSize);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // A right margin of one button width places the volume button just left of the back
        // button. Its right padding is halved to mirror the back button.
        layoutParams.rightMargin = buttonSize;
        volumeButton.setPadding(padding, padding, padding / 2, padding);
        volumeButton.setLayoutParams(layoutParams);
        bottomBar.addView(volumeButton);

        // cover image
        if (coverImage == null && coverUrl != null) {
            coverImage = new ImageView(getContext());
            layoutParams = new LayoutParams(-1, -1);
            layoutParams.gravity = Gravity.CENTER;
            controlContainer.addView(coverImage, layoutParams);
            FlowZoneUtils.getInstance().loadImage(coverUrl, coverImage);
        }
        if (coverImage != null) {
            // Reapplied even when the view already exists, so coverEnabled always decides the
            // initial visibility.
            coverImage.setVisibility(coverEnabled ? VISIBLE : INVISIBLE);
        }
        // play button
        if (playButton == null) {
            playButton = new ImageView(getContext());
            playButton.setImageBitmap(ImageResources.getLargePlayIcon(context));
            playButton.setOnClickListener(playButtonClickListener);
        }
        layoutParams = new LayoutParams(buttonSize, buttonSize);
        // The play button sits at the top-left of the control container rather than in the bottom
        // bar, which is why setLocked toggles it separately.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        playButton.setPadding(padding, padding, padding, padding);
        playButton.setLayoutParams(layoutParams);
        controlContainer.addView(playButton);

        // center play button
        if (centerPlayButton == null) {
            centerPlayButton = new ImageView(getContext());
            centerPlayButton.setImageBitmap(ImageResources.getCenterPlayIcon(context));
            centerPlayButton.setOnClickListener(centerClickListener);
        }
        // The center button uses coverSize (46dp) and is added last, so it draws above the cover.
        // It stays invisible until the controls are shown.
        layoutParams = new LayoutParams(coverSize, coverSize);
        layoutParams.gravity = Gravity.CENTER;
        centerPlayButton.setVisibility(INVISIBLE);
        controlContainer.addView(centerPlayButton, layoutParams);
    }

    /**
     * Like the other click listeners, this field is initialized before the constructor body runs,
     * so it is already non-null when initButtons attaches it.
     */
    private android.view.View.OnClickListener playButtonClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            if (callback != null) {
                callback.onPlayPause();
            }
        }
    };

    private android.view.View.OnClickListener backClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            if (callback != null) {
                callback.onBack();
            }
        }
    };

    private android.view.View.OnClickListener volumeClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            toggleVolume();
        }
    };

    private android.view.View.OnClickListener centerClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            if (callback != null)
                callback.onVisibilityChanged(player != null && player.isPlaying());
            // While locked, a tap only reports the state. Otherwise it toggles playback and shows
            // the controls with a fresh 3000 ms fade timer, and because now is false the bottom
            // bar may appear too.
            if (!locked) {
                togglePlayPause();
                showControlsDelayed(3000, false);
            }
        }
    };

    /**
     * Flips the player between muted and unmuted, then redraws the volume icon. With no player it
     * only logs.
     */
    private void toggleVolume() {
        if (player == null) {
            GDTLogger.e("player is null in doVolumeOnOff");
            return;
        }
        if (player.isMuted()) {
            player.unmute();
        } else {
            player.mute();
        }
        updateVolumeIcon();
    }

    /**
     * Pauses a playing player or starts a stopped one, then switches the center icon to match.
     */
    private void togglePlayPause() {
        if (player == null) {
            GDTLogger.e("player is null in doPauseResume");
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
        updateCenterIcon();
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        // Calling this again adds the listener to the new player as well.
        this.player = player;
        this.player.addPlayerListener(playerListener);
        // Syncs the center icon at once, in case the player is already playing.
        updateCenterIcon();

    }

    private void updateCenterIcon() {
        if (centerPlayButton == null) {
            return;
        }
        if (player != null && player.isPlaying()) {
            centerPlayButton.setImageBitmap(ImageResources.getCenterPauseIcon(context));
        } else {
            centerPlayButton.setImageBitmap(ImageResources.getCenterPlayIcon(context));
        }
    }

    /**
     * Sets the bar to a whole percentage, multiplying before dividing so integer division keeps
     * the precision. For example, position 15000 with duration 60000 gives 1500000 / 60000 = 25. A
     * duration of 0 or less leaves the bar unchanged.
     */
    private int updateProgress() {
        if (player == null) {
            GDTLogger.e("player is null in setProgress");
            return 0;
        }
        int currentPos = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                int pos = 100 * currentPos / duration;
                progressBar.setProgress(pos);
            }
        }
        return currentPos;
    }

    /**
     * Each event first updates this view and then forwards to the callback when one is set.
     */
    private PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPrepare() {
            if (callback != null) {
                callback.onPrepare();
            }
        }

        @Override
        public void onPause() {
            // Posting UPDATE_BUTTON lets the handler refresh progress once (it does not
            // reschedule, because the player is paused), show the volume button, hide the cover
            // and redraw both icons.
            handler.sendEmptyMessage(UPDATE_BUTTON);
            if (callback != null) {
                callback.onPause();
            }
        }

        @Override
        public void onPlaying() {
            // Reaching playing replaces any buffering refresh loop that onBuffer started with a new one.
            handler.removeMessages(REFRESH);
            handler.sendEmptyMessage(REFRESH);
            // Updates the bar at once instead of waiting for the first REFRESH.
            updateProgress();
            if (listener != null) {
                listener.onReady();
            }
            if (callback != null) {
                callback.onPlaying();
            }
            if (coverImage != null && coverEnabled) {
                coverImage.setVisibility(INVISIBLE);
            }
            // The volume button is hidden while playing. showControls(true) reveals only the
            // center button and arms the fade timer, which hides it again after 3000 ms.
            updateVolumeVisibility(false);
            showControls(true);
        }

        @Override
        public void onStop() {
            // The handler responds to CHANGE_STATE by calling setEnabled(false) on this view.
            handler.sendEmptyMessage(CHANGE_STATE);
            if (callback != null) {
                callback.onStop();
            }
        }

        @Override
        public void onComplete() {
            // Ends the polling loop. The bar is then forced to 100, because the last polled
            // position may be short of the end.
            handler.removeMessages(REFRESH);
            if (progressBar != null) {
                progressBar.setProgress(100);
            }
            if (coverImage != null && coverEnabled) {
                coverImage.setVisibility(VISIBLE);
            }
            if (callback != null) {
                callback.onComplete();
            }
        }

        @Override
        public void onError() {
            handler.removeMessages(REFRESH);
            if (callback != null) {
                callback.onError();
            }
        }

        @Override
        public void onBuffer() {
            // Starts a polling chain that refreshProgress continues only while the player reports
            // playing.
            handler.sendEmptyMessage(REFRESH);
            if (callback != null) {
                callback.onBuffer();
            }
        }
    };

    /**
     * Message codes for ControlHandler: FADE_OUT hides controls, REFRESH polls progress,
     * CHANGE_STATE disables the view and UPDATE_BUTTON redraws paused-state controls.
     */
    private static final int FADE_OUT = 10001;
    private static final int REFRESH = 10002;
    private static final int CHANGE_STATE = 10003;
    private static final int UPDATE_BUTTON = 10004;

    /**
     * Created during instance initialization with the default Handler constructor, so it is bound
     * to the Looper of the thread that builds the view, and every message runs there.
     */
    private final Handler handler = new ControlHandler(this);

    private void updateVolumeVisibility(boolean enable) {
        if (volumeButton == null) {
            return;
        }
        // Even when enable is true, the volume button stays hidden once disableControls has run.
        volumeButton.setVisibility((enable && !disabled) ? VISIBLE : INVISIBLE);
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        if (progressBar != null) {
            progressBar.setVisibility(progressVisible ? VISIBLE : INVISIBLE);
        }

    }

    /**
     * 设置可视
     *
     * @param coverEnabled
     * @param now
     */
    public void setCoverEnabled(boolean coverEnabled, boolean now) {
        this.coverEnabled = coverEnabled;
        // With now false, only the flag is stored; it takes effect at the next onPlaying or
        // onComplete.
        if (coverImage != null && now) {
            // When enabling with a player present, the cover is shown only in the END or STOP
            // state and is otherwise left as it is. Disabling, or enabling with no player, hides
            // it.
            if (coverEnabled && player != null) {
                PlayerState st = player.getState();
                if (st == PlayerState.END || st == PlayerState.STOP) {
                    coverImage.setVisibility(VISIBLE);
                    return;
                } else {
                    return;
                }
            }
            coverImage.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置锁屏
     *
     * @param locked
     */
    public void setLocked(boolean locked) {
        // The flag also blocks the center-button toggle and the bottom-bar reveal in
        // showControlsDelayed.
        this.locked = locked;
        if (playButton != null && bottomBar != null) {
            if (locked) {
                playButton.setVisibility(INVISIBLE);
                bottomBar.setVisibility(INVISIBLE);
            } else {
                playButton.setVisibility(VISIBLE);
                bottomBar.setVisibility(VISIBLE);
            }
        }
    }

    public void disableControls() {
        // Does nothing unless all four buttons exist. The bottom bar itself is not hidden here.
        if (playButton == null || volumeButton == null || backButton == null || centerPlayButton == null) {
            return;
        }
        this.disabled = true;

        playButton.setVisibility(GONE);
        volumeButton.setVisibility(GONE);
        backButton.setVisibility(GONE);
        centerPlayButton.setVisibility(GONE);
    }

    @Override
    public void showControlsIfReady() {
        // Controls stay hidden while the player is in ERROR or UNINITIALIZED. With no player at
        // all, they are shown.
        if (player != null &&
                (player.getState() == PlayerState.ERROR || player.getState() == PlayerState.UNINITIALIZED)) {
            return;
        }
        showControlsDelayed(3000, false);
    }

    public void showControls(boolean now) {
        if (player != null &&
                (player.getState() == PlayerState.ERROR || player.getState() == PlayerState.UNINITIALIZED)) {
            return;
        }
        showControlsDelayed(3000, now);
    }

    /**
     * Only the first call after a hide reveals views. While shown, a call only redraws the icons
     * and restarts the timer. now=true reveals the center button without the bottom bar.
     */
    public void showControlsDelayed(int delayMillis, boolean now) {
        if (!shown) {
            if (centerPlayButton != null && bottomBar != null) {
                shown = true;
                if (!disabled) {
                    centerPlayButton.setVisibility(VISIBLE);
                }
                if (!now && !locked && !disabled) {
                    bottomBar.setVisibility(VISIBLE);
                }
            }
        }
        updateCenterIcon();
        updateVolumeIcon();
        Message msg = handler.obtainMessage(FADE_OUT);
        // Any nonzero delay replaces the pending fade, so calling at time t moves the hide to t +
        // delayMillis. A delay of 0 neither cancels nor arms a fade.
        if (delayMillis != 0) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void hideControls() {
        // If the controls are already hidden, it returns early so shown stays false and no views
        // are touched.
        if (!shown) {
            return;
        }
        if (centerPlayButton == null || bottomBar == null) {
            return;
        }
        centerPlayButton.setVisibility(INVISIBLE);
        bottomBar.setVisibility(INVISIBLE);
        shown = false;
    }

    public void setCallback(PlayerCallback callback) {
        // A callback of any other type is ignored, and the previous callback stays in place.
        if (callback instanceof ClickCallback) {
            this.callback = (ClickCallback) callback;
        }
    }

    @Override
    public void updateVolumeIcon() {
        if (volumeButton == null) {
            return;
        }
        if (player != null && player.isMuted()) {
            volumeButton.setImageBitmap(ImageResources.getVolumeMuteIcon(context));
        } else {
            volumeButton.setImageBitmap(ImageResources.getVolumeIcon(context));
        }
    }

    public void setCoverSize(int width, int height) {
        // coverImage exists only when a cover URL was given to the constructor.
        final LayoutParams layoutParams = (LayoutParams) coverImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        // The new params are applied in a posted Runnable, so the resize happens on a later pass
        // of the view's message loop.
        coverImage.post(new Runnable() {

            @Override
            public void run() {
                coverImage.setLayoutParams(layoutParams);
            }
        });
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
        // Any other mode value is stored without changing the layout.
        if (this.screenMode == 4) {
            applySmallLayout();
        } else if (this.screenMode == 3) {
            applyLargeLayout();
        }
    }

    /**
     * Restores the sizes, paddings and margin that initButtons first applied.
     */
    private void applyLargeLayout() {
        if (playButton == null || volumeButton == null || centerPlayButton == null || backButton == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) playButton.getLayoutParams();
        layoutParams.height = layoutParams.width = buttonSize;
        playButton.setPadding(padding, padding, padding, padding);
        playButton.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) volumeButton.getLayoutParams();
        layoutParams.rightMargin = buttonSize;
        volumeButton.setPadding(padding, padding, padding / 2, padding);
        layoutParams.height = layoutParams.width = buttonSize;
        volumeButton.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) backButton.getLayoutParams();
        layoutParams.height = layoutParams.width = buttonSize;
        backButton.setPadding(padding / 2, padding, padding, padding);
        backButton.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) centerPlayButton.getLayoutParams();
        layoutParams.height = layoutParams.width = coverSize;
        centerPlayButton.setLayoutParams(layoutParams);
    }

    /**
     * The back button is not resized here; updateBackButton hides it in mode 4.
     */
    private void applySmallLayout() {
        if (playButton == null || volumeButton == null || centerPlayButton == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) playButton.getLayoutParams();
        layoutParams.height = layoutParams.width = smallButtonSize;
        playButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        playButton.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) volumeButton.getLayoutParams();
        layoutParams.height = layoutParams.width = smallButtonSize;
        // A margin of 0 moves the volume button into the top-right corner that the back button
        // occupies in the large layout.
        layoutParams.rightMargin = 0;
        volumeButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        volumeButton.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) centerPlayButton.getLayoutParams();
        layoutParams.height = layoutParams.width = smallCoverSize;
        centerPlayButton.setLayoutParams(layoutParams);
    }

    public void updateBackButton() {
        if (backButton == null) {
            return;
        }
        // Only mode 4 hides the back button; every other mode shows it.
        if (screenMode == 4) {
            backButton.setVisibility(GONE);
        } else {
            backButton.setVisibility(VISIBLE);
        }
    }

    public void updatePlayButtonIcon() {
        if (playButton == null) {
            return;
        }
        // Only mode 4 uses the small play icon; every other mode uses the large one.
        if (screenMode == 4) {
            playButton.setImageBitmap(ImageResources.getSmallPlayIcon(context));
        } else {
            playButton.setImageBitmap(ImageResources.getLargePlayIcon(context));
        }
    }

    @SdkMark(code = 55)
    private static class ControlHandler extends Handler {
        private WeakReference<VideoControlView> controlsRef;

        public ControlHandler(VideoControlView controlView) {
            controlsRef = new WeakReference<>(controlView);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControlView controlView = controlsRef.get();
            if (controlView == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    // Controls hide only while playing. Otherwise the fade is re-posted 3000 ms
                    // later, which keeps the controls up while paused or stopped.
                    if (controlView.player != null && controlView.player.isPlaying()) {
                        controlView.hideControls();
                    } else {
                        Message m = obtainMessage(FADE_OUT);
                        removeMessages(FADE_OUT);
                        sendMessageDelayed(m, 3000);
                    }
                    break;
                case REFRESH:
                    refreshProgress(controlView);
                    break;
                case CHANGE_STATE:
                    controlView.setEnabled(false);
                    break;
				case UPDATE_BUTTON:
					// Refreshes the bar once, shows the volume button, hides the cover and redraws
					// both icons to match the paused state.
					refreshProgress(controlView);
					controlView.updateVolumeVisibility(true);
					if (controlView.coverImage != null) {
						controlView.coverImage.setVisibility(INVISIBLE);
					}
					controlView.updateCenterIcon();
					controlView.updateVolumeIcon();
					break;
            }
        }

        /**
         * Updates the bar, then schedules the next REFRESH 500 ms later if the player is still
         * playing, so the chain ends by itself on pause, stop or error.
         */
        private void refreshProgress(VideoControlView controlView) {
            if (controlView == null) {
                return;
            }
            controlView.updateProgress();
            if (controlView.player != null && controlView.player.isPlaying()) {
                Message msg = obtainMessage(REFRESH);
                sendMessageDelayed(msg, 500);
            }
        }
    }

    @Override
    public void refreshControls() {
        // Only while the controls are shown, it goes through the state check and restarts the 3000
        // ms fade.
        if (shown) {
            showControlsIfReady();
        }
    }

    /**
     * Stops progress polling and any pending fade. Messages already being handled are not
     * affected.
     */
    public void cancelHideMessages() {
        if (handler != null) {
            handler.removeMessages(REFRESH);
            handler.removeMessages(FADE_OUT);
        }
    }
}
