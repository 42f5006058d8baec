/*
 * A frame layout holding one image button that asks the player to show the song's photo. A click
 * first checks the network and then online mode, and posts a player event with code 32 only when
 * both checks pass. The nested presenter listens for player events and sets the visibility. Codes
 * 1 and 13 hide the view. Code 2 shows it only when the queue is not empty, long audio is not
 * active and the SDK level is above 21.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

/**
 * 背景大图按钮
 */
public class PlayerMusicPhotoView extends BaseMvpFrameLayout implements MvpView {
    @Override
    protected BasePresenter createPresenter() {
        return newPhotoPresenter();
    }

    private PlayerImageButton photoButton;

    public PlayerMusicPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerMusicPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createView(Context context) {
        // The button is built in code instead of being inflated. Returning this makes the layout
        // itself the content view.
        photoButton = new PlayerImageButton(getContext());
        photoButton.setImageResource(R.drawable.player_music_photo_icon);
        photoButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(photoButton);
        return this;
    }

    @Override
    protected void initViews(View parent) {
        // 显示歌曲配图
        setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order: with no network a toast is shown, otherwise offline
            // mode shows a dialog. Either case returns before anything is posted.
            public void handleClick(View v) {
                //当无网络时，显示需要网络的toast
                if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), "未找到可用的网络连接");
                    return;
                }
                //当离线模式时，显示离线模式的dialog
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                // The request is posted as a player event with code 32 on the default bus instead
                // of being handled here.
                EventBus.getDefault().post(new PlayerPresenter.PlayerEvent((short) 32));

            }

            @Override
            public void onClick(View v) {
                try {
                    // A failure in click tracking is swallowed, so handleClick still runs.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    @Override
    protected void onContentReady() {

    }

    /**
     * Factory used by createPresenter, so a subclass can return its own presenter.
     */
    protected PhotoPresenter newPhotoPresenter() {
        return new PhotoPresenter(this);
    }

    public static class PhotoPresenter extends BasePresenter<PlayerMusicPhotoView> {

        public PhotoPresenter(PlayerMusicPhotoView view) {
            super(view);
        }

        /**
         * Recomputed from the SDK level on every updateVisibility call.
         */
        private boolean photoAnimEnabled;

        /**
         * Passing true shows the view only when the SDK level allows it. For example, on API 21
         * the view is set to GONE even for true.
         */
        public void updateVisibility(boolean showMusicPhoto) {
            if (getView() == null) {
                return;
            }
            checkSdkVersion();
            if (photoAnimEnabled) {
                getView().setVisibility(showMusicPhoto ? View.VISIBLE : View.GONE);
            } else {
                getView().setVisibility(View.GONE);
            }
        }

        private void checkSdkVersion() {
            try {
                // The comparison is strictly greater than 21, so API 21 itself counts as disabled.
                photoAnimEnabled = Build.VERSION.SDK_INT > 21;
            } catch (Exception e) {
            }
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            final short what = event.getWhat();
            switch (what) {
                case 1:
                case 13:
                    updateVisibility(false);
                    break;
                case 2: {
                    if (PlaybackServiceUtil.getQueueSize() > 0) {
                        // With long audio active, a code 2 event leaves visibility unchanged, so
                        // the view stays as it was, for example hidden after code 1.
                        if (!LongAudioUtils.isLongAudioActive()) { // 长音频下不显示
                            updateVisibility(true);
                        }
                    }
                }
                break;
            }
        }
    }
}
