/*
 * Shows a compact player row with album art, title, artist and play/pause, next and list buttons.
 * The nested presenter maps TitleTopEvent codes 1 to 3 onto refreshing the song, the play icon or
 * the album art. Clicks go straight to PlaybackServiceUtil or post a scroll event, and each skips
 * its action while operations are blocked. When the view gets a height, it posts its height plus
 * top margin as a code-4 TitleTopEvent; its own presenter ignores that code.
 */
package com.zaltatro.android.app.player.domain.func.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.func.data.ScrollActionEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpLinearLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

/**
 * 顶部播放器
 *
 */
public class TitleTopPlayerView extends BaseMvpLinearLayout implements View.OnClickListener, MvpView {

    private RoundedImageView albumImage = null;
    private TextView titleText = null;
    private TextView artistText = null;
    private ImageView playButton = null;
    private ImageView skipButton = null;
    private ImageView listButton = null;

    /**
     * The vararg constructor carries arguments, such as the album URL that code 3 reads as
     * argument 0.
     */
    public static class TitleTopEvent extends BaseEventBusEvent {

        public TitleTopEvent(short what) {
            this.what = what;
        }

        public TitleTopEvent(short what, Object... args) {
            super(what, args);
        }
    }

    public static class TitleTopPresenter extends BasePresenter<TitleTopPlayerView> {

        public TitleTopPresenter(TitleTopPlayerView view) {
            super(view);
        }

        /**
         * Each case checks for an attached view itself; unknown codes, including 4, do nothing.
         */
        public void onEventMainThread(TitleTopEvent event) {
            switch (event.getWhat()) {
                case 1:
                    if (getView() != null) {//刷新歌曲
                        getView().refreshSong();
                    }
                    break;
                case 2:
                    if (getView() != null) {//刷新状态
                        getView().updatePlayState();
                    }
                    break;
                case 3:
                    if (getView() != null) {
                        // Argument 0 must be a String URL, or the cast throws.
                        getView().loadAlbumArt((String) event.getArgument(0));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public TitleTopPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTopPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createView(Context context) {
        // Passing this as the root attaches the inflated children to this layout.
        return LayoutInflater.from(context).inflate(R.layout.c88, this);
    }

    @Override
    protected void initViews(View view) {
        albumImage = (RoundedImageView) contentView.findViewById(R.id.lkr);
        titleText = (TextView) contentView.findViewById(R.id.lks);
        artistText = (TextView) contentView.findViewById(R.id.lkt);
        playButton = (ImageView) contentView.findViewById(R.id.lku);
        skipButton = (ImageView) contentView.findViewById(R.id.lkv);
        listButton = (ImageView) contentView.findViewById(R.id.lkw);

        playButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        // Deferred to a later main-thread message instead of running inside initViews.
        post(new Runnable() {
            @Override
            public void run() {
                refreshSong();
            }
        });
    }

    protected TitleTopPresenter newPresenter() {
        return new TitleTopPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreateFinished() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips zero-height passes; e.g. a height of 120px with a 30px top margin posts 150.
        if (h != 0) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int circleSize = h + margin.topMargin;

            EventBus.getDefault().post(new TitleTopEvent((short) 4, Integer.valueOf(circleSize)));
        }
    }

    /**
     * Assumes MarginLayoutParams from the parent, or the cast throws.
     */
    public void setMarginTop(int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.topMargin = topMargin;
        requestLayout();
    }

    /**
     * With no current track it returns at once, leaving the previous art and text in place. Art
     * comes from AvatarIpcFacade, not from the track object.
     */
    public void refreshSong() {
        KGMusicWrapper nowplay = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (nowplay == null) return;

        loadAlbumArt(AvatarIpcFacade.getAvatarUrl());

        titleText.setText(nowplay.getDisplayTitle());
        artistText.setText(nowplay.getDisplaySinger());

    }

    public void loadAlbumArt(String url) {
        // The placeholder drawable is shown until Glide finishes loading the URL.
        Glide.with(getContext()).load(url)
                .placeholder(R.drawable.dws).into(albumImage);

    }

    /**
     * Picks the icon from the current playing state; clicks do not change the icon themselves, it
     * changes only when this is called again, e.g. by presenter code 2.
     */
    public void updatePlayState() {
        if (PlaybackServiceUtil.isPlaying()) {
            playButton.setImageResource(R.drawable.e59);
        } else {
            playButton.setImageResource(R.drawable.e5_);
        }
    }

    @Override
    public void onClick(View view) {

        try {
            DataCollector.getInstance().collect(view);
        } catch (Throwable e) {

        }

        int id = view.getId();
        if (id == R.id.lku) {
            if (PlaybackServiceUtil.isOperationBlocked()) {
                return;
            }

            // Toggles playback: play when stopped, otherwise pause.
            if (!PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.play();
            } else {
                PlaybackServiceUtil.pause(58);
            }
        } else if (id == R.id.lkv) {
            if (PlaybackServiceUtil.isOperationBlocked()) {
                return;
            }

            PlaybackServiceUtil.playNext(121);
        } else if (id == R.id.lkw) {
            if (PlaybackServiceUtil.isOperationBlocked()) {
                return;
            }

            // The list button does not call playback; it posts a ScrollActionEvent on the default
            // EventBus.
            EventBus.getDefault().post(new ScrollActionEvent(1));
        }
    }

}
