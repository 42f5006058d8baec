/*
 * Singleton layer that places a native video player over a WebView, at the position and size given
 * by a VideoBean. initData stores the context, WebView and bean. addView inflates a container
 * sized and translated from the bean's dp values, adds it to the WebView tagged with the bean's
 * tagId, and plays at once if the bean asks for autoplay. The player module (MixVideoFrame plus
 * presenter) is built lazily on the first play. Its full-screen callbacks stretch the container to
 * fill the WebView and later restore its size, position and scroll offset. removeView and
 * onRelease stop playback and drop the views; mPreFrameLayout, a weak reference to the last
 * container, is the state the add and remove paths share.
 */
package com.zaltatro.android.app.miniapp.main.mixlayer;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.main.stack.ItemInfo;
import com.zaltatro.android.netmusic.discovery.flow.zone.utils.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsZone;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.VideoFrameCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.DialogHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.KGTransImageButton;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class VideoMixLayer extends BaseMixLayer implements MixVideoFrame.LoadingCallBack {
    /**
     * Tag passed to removeView when no WebView tag is given; whether it matches the current
     * container is decided by MixLayerFilter.isEqualTag.
     */
    private static final String TAG_UNKNOW = "-1";
    private VideoBean mVideoBean;
    private WebView mWebView;
    private Context mContext;
    private NetworkChecker mCheckNetworkTool;
    private MixVideoFrame videoFrame;
    private FrameLayout mVideoContainer;
    /**
     * Weak reference to the container most recently added to the WebView; addView reuses it for
     * equal data and removeView clears it.
     */
    private WeakReference<FrameLayout> mPreFrameLayout;
    private KGCornerImageView mCoverImgView;
    private LinearLayout mLoadingView;
    private MomentsZone.MomentsZoneData videoPresenter;
    private KGTransImageButton mPlayBtn;

    /**
     * WebView scroll offset saved on entering full screen and restored on exit.
     */
    private int mCurScrollY;

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class Holder {
        static final VideoMixLayer INSTANCE = new VideoMixLayer();
    }

    public static VideoMixLayer getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void initData(Context context, WebView webView, Object view) {
        this.mContext = context;
        this.mWebView = webView;
        this.mVideoBean = (VideoBean) view;
        this.mVideoContainer = null;
    }

    /**
     * Needs mContext to be a FragmentActivity (the cast throws otherwise) and mVideoContainer
     * already set by addView. Width and height go through String.valueOf and parseFloat, so a
     * width of 320 becomes "320", then 320f, then pixels.
     */
    private void initVideoModule() {
        MixDelegateFragment delegateFragment = new MixDelegateFragment();
        delegateFragment.setActivity((FragmentActivity) mContext);

        videoFrame = new MixVideoFrame(delegateFragment, ItemInfo.dipToPxFloat(mContext, Float.parseFloat(String.valueOf(mVideoBean.width))),
                ItemInfo.dipToPxFloat(mContext, Float.parseFloat(String.valueOf(mVideoBean.height))));
        videoFrame.attachContainer(mVideoContainer, null);
        videoFrame.setLoadingCallBack(this);
        videoPresenter = new MixVideaPresenter(new MixMomentView(delegateFragment), videoFrame);
        videoFrame.setFullScreenListener(new VideoFrameCallback.Listener() {
            @Override
            public void onExitFullScreen() {
                EventBus.getDefault().post(new UpdatePageConfigEvent("default"));
                // Restores the bean's left/top translation and dp size before scrolling back to
                // the offset saved on entry.
                setVideoContainerTranslation(Float.parseFloat(mVideoBean.left), Float.parseFloat(mVideoBean.top));
                updateVideoContainer(false);
                mWebView.getView().scrollTo(0, mCurScrollY);
            }

            @Override
            public void onEnterFullScreen() {
                // The scroll offset must be saved before scrolling to the top, and the container
                // is then moved to translation 0,0 and set to MATCH_PARENT.
                mCurScrollY = mWebView.getView().getScrollY();
                mWebView.getView().scrollTo(0, 0);
                EventBus.getDefault().post(new UpdatePageConfigEvent("custom"));
                setVideoContainerTranslation(0, 0);
                updateVideoContainer(true);
            }

            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayComplete() {

            }

            @Override
            public void onProgressUpdate(int position, int duration) {

            }
        });

    }

    @Override
    protected void onResume() {
        if (videoFrame != null) {
            videoFrame.onFrameResume();
        }
    }

    @Override
    protected void onPause() {
        if (videoFrame != null) {
            videoFrame.onFramePause();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void addView() {
        // 判断内容是否相同
        if (MixLayerFilter.isEqualsData(mPreFrameLayout, this.mVideoBean)) {
            mVideoContainer = mPreFrameLayout.get();
            return;
        }
        mVideoContainer = getView();

        // 不传WebView当前的 Tag
        removeView(TAG_UNKNOW);

        mVideoContainer.setTag(this.mVideoBean.tagId);
        mPreFrameLayout = new WeakReference<>(mVideoContainer);
        // 添加布局
        mWebView.addView(mVideoContainer);

        // left and top are strings in dp and throw NumberFormatException if not numeric. For
        // example, "16" and "100" translate the container 16dp right and 100dp down, converted to
        // pixels.
        setVideoContainerTranslation(Float.parseFloat(this.mVideoBean.left), Float.parseFloat(this.mVideoBean.top));
        // 判断是否需要播放
        if (this.mVideoBean.isAutoPlay) {
            playVideo(mVideoContainer);
        }
    }

    @Override
    protected FrameLayout getView() {
        // The cover, loading and play-button views are kept in fields because showLoading,
        // hideLoading and the click handler use them later.
        View view = LayoutInflater.from(mContext).inflate(R.layout.aqh, null);
        mCoverImgView = view.findViewById(R.id.ga5);
        mLoadingView = view.findViewById(R.id.gxw);
        FrameLayout frameLayout = view.findViewById(R.id.gwm);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ItemInfo.dipToPx(mContext, this.mVideoBean.width), ItemInfo.dipToPx(mContext, this.mVideoBean.height)));
        // 加载封面图
        if (!TextUtils.isEmpty(mVideoBean.coverUrl)) {
            Glide.with(mContext)
                    .load(mVideoBean.coverUrl)
                    .override(FlowZoneUtils.coverWidth, FlowZoneUtils.coverHeight)
                    .placeholder(com.zaltatro.common.R.drawable.kg_kan_all_default_img)
                    .crossFade().into(mCoverImgView);
        }
        mPlayBtn = view.findViewById(R.id.hfw);
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            // While playing, a tap only shows the controls; otherwise playback starts in the
            // button's parent view.
            public void handleClick(View v) {

                if (videoFrame != null && videoFrame.isPlaying()) {
                    videoFrame.showControlView();
                } else {
                    playVideo((ViewGroup) v.getParent());
                }

            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // data collection must not break the click
                }
                handleClick(v);
            }
        });

        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean handleTouch(View v, MotionEvent event) {
                if (videoFrame != null) {
                    videoFrame.showControlView();
                }
                // Returns false so the touch is not consumed and reaches the view's own handling.
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                    // data collection must not break the touch handling
                }
                return handleTouch(v, event);
            }
        });

        // Replaces any earlier WebView touch listener. While the video is full screen, every
        // WebView touch goes to the player and is consumed, so the page itself does not handle it.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean handleTouch(View v, MotionEvent event) {
                boolean isIntercept = videoFrame != null && videoFrame.isFullScreen();
                if (isIntercept) {
                    videoFrame.onVideoTouch(v, event);
                }
                return isIntercept;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                    // data collection must not break the touch handling
                }
                return handleTouch(v, event);
            }
        });
        return frameLayout;
    }

    @Override
    protected void removeView(String tag) {
        // Only a tag matching the previous container, as judged by MixLayerFilter, tears anything
        // down; otherwise this call does nothing.
        if (MixLayerFilter.isEqualTag(mPreFrameLayout, tag)) {
            // Playback is stopped, and the presenter released, whenever a frame exists.
            // videoFrame is always dropped, so the next play rebuilds the module.
            if (videoFrame != null) {
                videoFrame.stopPlay();
                if (videoPresenter != null) {
                    videoPresenter.release();
                }
            }
            mWebView.removeView(mPreFrameLayout.get());
            mPreFrameLayout.clear();
            videoFrame = null;
        }
    }

    private void playVideo(ViewGroup container) {
        // The network check may show a dialog whose option click cancels playback; its return
        // value is not used here.
        checkNetwork(true);
        showLoading();
        if (videoFrame == null) {
            initVideoModule();
        }
        videoFrame.initItemView(mVideoBean, container);
    }

    private void updateVideoContainer(boolean fullscreen) {
        // Returns early when the container has no layout params yet. Otherwise it picks
        // MATCH_PARENT in full screen, or the bean's dp width and height converted to pixels.
        ViewGroup.LayoutParams containerLayoutParams = mVideoContainer.getLayoutParams();
        if (containerLayoutParams == null) {
            return;
        }
        containerLayoutParams.width = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT :
                ItemInfo.dipToPx(mContext, this.mVideoBean.width);
        containerLayoutParams.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT :
                ItemInfo.dipToPx(mContext, this.mVideoBean.height);
        mVideoContainer.setLayoutParams(containerLayoutParams);
    }

    private void setVideoContainerTranslation(float x, float y) {
        // No-op without a container; x and y are dp values converted to pixels.
        if (mVideoContainer != null) {
            mVideoContainer.setTranslationY(ItemInfo.dipToPxFloat(mContext, y));
            mVideoContainer.setTranslationX(ItemInfo.dipToPxFloat(mContext, x));
        }
    }

    @Override
    public void showLoading() {
        // Loading and the play button are shown alternately; both fields are set in getView, so
        // these calls need addView to have run first.
        mLoadingView.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.VISIBLE);
    }

    public boolean checkNetwork(boolean isShowDialog) {

        // One NetworkChecker is created on first use and reused afterwards.
        if (mCheckNetworkTool == null) {
            mCheckNetworkTool = new NetworkChecker();
        }

        boolean available = mCheckNetworkTool.checkNetworkWithCallback(mContext, isShowDialog, new DialogHelper.DialogClickListener() {
            @Override
            public void onOptionClick(int which) {
                // This runs only when the user picks an option in the dialog, after playVideo has
                // built videoPresenter and videoFrame.
                videoPresenter.onPlayCancel();
                hideLoading();
                videoFrame.setPlaying(false);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        return available;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // 清除所有
        removeView(TAG_UNKNOW);

        if (mPreFrameLayout != null) {
            mPreFrameLayout.clear();
            mPreFrameLayout = null;
        }
        MixLayerFilter.release();
        // The singleton outlives this release, so initData must be called again before the layer
        // is reused.
        mWebView = null;
        mVideoContainer = null;
        mContext = null;
        mCoverImgView = null;
        mLoadingView = null;
        mPlayBtn = null;
        videoPresenter = null;
        videoFrame = null;
    }
}
