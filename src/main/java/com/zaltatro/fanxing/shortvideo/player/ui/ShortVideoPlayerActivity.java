/*
 * Hosts the short video player. It moves the cached playlist under an id in its argument Bundle,
 * shows a first-frame image, and loads the player fragment from a plugin, either on the calling
 * thread or asynchronously. It then routes lifecycle and UI signals to that fragment's
 * PagePresenter as event codes. playerArguments is the shared state: it is handed to the fragment,
 * saved to and restored from instance state, and its id key decides which cached list onDestroy
 * discards. Every presenter call is null-checked, because a presenter exists only once a player
 * fragment implementing PresenterProvider has been loaded.
 */
package com.zaltatro.fanxing.shortvideo.player.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.base.BaseFragment;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.event.SystemConfigUpdateEvent;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.fanxing.shortvideo.analytics.ShortVideoAnalytics;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.fanxing.shortvideo.event.RecordEntryConfigEvent;
import com.zaltatro.fanxing.shortvideo.player.event.PlayerOptionEvent;
import com.zaltatro.fanxing.shortvideo.player.event.RemoveShortVideoPlayerMask;
import com.zaltatro.fanxing.shortvideo.player.event.WindowFocusChangeEvent;
import com.zaltatro.fanxing.shortvideo.player.mvp.playlist.PlaylistCache;
import com.zaltatro.fanxing.shortvideo.player.mvp.presenter.PagePresenter;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.view.slidingmenu.ContentSlidingMenu;
import com.zaltatro.fanxing.view.slidingmenu.CustomViewAbove;
import com.zaltatro.fanxing.view.slidingmenu.SlidingMenu;
import com.zaltatro.shortvideo.play.ISvPlay;
import com.zaltatro.shortvideo.play.ISvPlayPluginApp;
import com.zaltatro.shortvideo.play.SvPlayJumper;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@FragmentId(value = 641269331)
public class ShortVideoPlayerActivity
        extends SlidingBaseUIActivity implements AndroidFragmentApplication.Callbacks {

    /**
     * Static, so it is shared by every instance; onCreate resets it to false.
     */
    public static boolean isPlayerActive = false;

    private ImageView firstFrameView;
    private BaseFragment playerFragment;
    /**
     * Read from the "key.from" extra, with -1 when the extra is absent.
     */
    private int sourceFrom = -1;
    private Bundle playerArguments;  // player argument container
    private CommonLoadingView loadingView;
    /**
     * Set to true in saveArguments and back to false in onCreate and onResume. onDestroy reads it
     * to decide whether the cached playlist may be dropped.
     */
    private boolean isSavingState = false;  // If savedInstanceState will try to be saved

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On unsupported devices this shows a toast, finishes and returns before any view or cache
        // work, so none of the setup below runs.
        if (DeviceCapability.isShortVideoUnsupported()) {
            ToastUtils.show(KGCommonApplication.getContext(),
                    "您的机器不支持短视频播放功能");
            finish();
            return;
        }

        isPlayerActive = false;

        setContentView(R.layout.fx_sv_player_activity_common);
        firstFrameView = (ImageView) findViewById(R.id.fx_sv_player_first_frame_img);
        loadingView = (CommonLoadingView) findViewById(R.id.fx_sv_player_loading);
        loadingView.setViewType(3);

        // init arguments
        if (playerArguments == null) {
            // A fresh instance always enters this block. The intent extras become the arguments,
            // and the shared current playlist is moved under an id written into them. Clearing
            // list empties PlaylistCache's own current list, because getCurrentList returns it
            // directly.
            playerArguments = getIntent().getExtras();
            List<? extends OpusInfo> list = PlaylistCache.getCurrentList();
            if (!CollectionUtils.isEmpty(list)) {
                PlaylistCache.putListForBundle(playerArguments, list);
                list.clear();
            }
            sourceFrom = playerArguments.getInt("key.from", -1);
        }
        // On recreation, the bundle built from the intent is replaced by the saved one, whose id
        // key still points at the cached list.
        restoreArguments(savedInstanceState);

        // show first frame
        if (savedInstanceState == null) {
            loadFirstFrame();  //如果是重启的方式来恢复，就不必显示默认的图片
        } else {
            firstFrameView.setVisibility(View.GONE);
        }

        isSavingState = false;

        // load fragment
        if (!f_2.a(KGCommonApplication.getContext())
                .a(g_2.ANDROIDSHORTVIDEOPLAY)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.getLoadingPresenter().startAnim();
            loadFragmentAsync();
        } else {
            loadingView.getLoadingPresenter().stopAnim();
            loadingView.setVisibility(View.GONE);
            showFragmentSync();
        }

        // A scroll that reports position -1 sends event 304. A page selection passes its direction
        // to handleEventCode, which the base PagePresenter leaves empty.
        setOnPageChangeListener(new CustomViewAbove.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == -1) {
                    if (getPresenter() != null) {
                        getPresenter().sendEvent(304);
                    }
                }
            }

            @Override
            public void onPageSelected(int direction) {
                if (getPresenter() != null) {
                    getPresenter().handleEventCode(direction);
                }
            }
        });

        ShortVideoConfig.initWithCallback(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                // The refresh is skipped if the activity is already finishing when the callback
                // runs.
                if (ShortVideoPlayerActivity.this.isFinishing()) {
                    return;
                }
                ShortVideoController.refresh(ShortVideoPlayerActivity.this);
            }
        });
        ShortVideoManager.getInstance().init(this);
        ShortVideoAnalytics.onPlayerCreated();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the arguments keeps the playlist id key, so the recreated activity finds the same
        // cached list.
        saveArguments(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveArguments(Bundle outState) {
        try {
            isSavingState = true;
            // Flagged before the put so that onDestroy, which follows a state save, keeps the
            // cached list for the next instance.
            outState.putBundle("SAVED_KEY_PLAYER_BUNDLE", playerArguments);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // A saved state without this key leaves playerArguments null; both fragment
                // loaders then skip setArguments.
                playerArguments = savedInstanceState.getBundle("SAVED_KEY_PLAYER_BUNDLE");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtil.refreshWindow(this);
        isSavingState = false;
        // Maps the ad source extra to a pullup id: URI_FLASH gives 1 and URI_BANNER gives 2. Any
        // other value, or a missing extra (-1), leaves it unchanged; onDestroy clears it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            int from = getIntent().getExtras().getInt("KEY_ADVERTIS_FROM", -1);
            if (from == Source.URI_FLASH.getValue()) {
                DkDownloadManager.getInstance().setPullupId(1);
            } else if (from == Source.URI_BANNER.getValue()) {
                DkDownloadManager.getInstance().setPullupId(2);
            }
        }

        // Attaching with 6 is paired with detachView in onDestroy, and controller slot 5 is paired
        // with detach(5) in onPause.
        if (ShortVideoManager.getInstance().isDownloadEntryEnabled()) {
            DkDownloadManager.getInstance().attachView(this, 6);
        }

        ShortVideoController.attach(this, 5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShortVideoController.detach(5);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ShortVideoConfig.init(this);
        SystemConfig.init(this);
        // The menu may be absent, so overlay and window fitting are applied only when one exists.
        SlidingMenu menu = getSlidingMenu();
        if (menu != null) {
            menu.setActionbarOverlay(true);
            menu.setFitsSystemWindows(true);
        }
    }

    private BaseFragment loadFragmentSync() {
        // The one-element array lets the anonymous Action1 hand its value back to this method. It
        // is filled only if the observable emits before subscribe returns. Otherwise, or after an
        // error handled by SimpleErrorAction, null is returned and showFragmentSync attaches
        // nothing.
        final BaseFragment[] result = new BaseFragment[1];
        SvPlayJumper.loadPlugin(true)
                .flatMap(new Func1<ISvPlayPluginApp, rx.Observable<BaseFragment>>() {
                    @Override
                    public rx.Observable<BaseFragment> call(ISvPlayPluginApp app) {
                        return ((ISvPlay) app.getPluginApp()).loadResource(0, null, null);
                    }
                })
                .subscribe(new Action1<BaseFragment>() {
                    @Override
                    public void call(BaseFragment baseFragment) {
                        result[0] = baseFragment;
                    }
                }, new SimpleErrorAction());
        return result[0];
    }

    private void showFragmentSync() {
        // Any exception is logged rather than thrown, so onCreate goes on to set up listeners and
        // config even if the fragment fails.
        try {
            FxLog.i("ShortVideoPlayerActivity", "==== Activity create ui fragment start");
            BaseFragment player = loadFragmentSync();
            if (player != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                playerFragment = player;
                if (playerArguments != null) {
                    // This path sets the "after" key, while loadFragmentAsync sets the "load" key,
                    // so the fragment can tell which path created it.
                    playerArguments.putBoolean("key.start.player.without.after.fanxing.dex", true);
                    player.setArguments(playerArguments);
                }
                transaction.replace(R.id.fx_sv_player_frag_container, player);
                // Allowing state loss lets the commit succeed even if the activity state has
                // already been saved.
                transaction.commitAllowingStateLoss();
            }
            FxLog.i("ShortVideoPlayerActivity", "==== Activity create ui fragment end without loaded dex===");
        } catch (Exception ex) {
            DebugLog.e(ex);
        }
    }

    private void loadFirstFrame() {
        // Picks the item at "key.position" from the cached playlist and shows its image scaled to
        // half the screen. Without arguments or items, it shows the placeholder drawable instead.
        List<? extends OpusInfo> items = PlaylistCache.getListForBundle(playerArguments);
        FxLog.d("chq loadFirstFrame bundle= " + playerArguments + " videoItems size = " + items.size());
        if (playerArguments != null && items.size() > 0) {
            int position = playerArguments.getInt("key.position", 0);
            // Clamps the position into range and writes it back, so the fragment later reads the
            // same index. For example, 7 with 5 items becomes 4, and -2 becomes 0.
            if (position < 0) {
                position = 0;
                playerArguments.putInt("key.position", position);
            }

            if (position >= items.size()) {
                position = items.size() - 1;
                playerArguments.putInt("key.position", position);
            }

            OpusInfo video = items.get(position);
            // On a 1080x1920 screen this decodes at 540x960, which keeps the preview cheap.
            int width = DisplayUtil.getScreenWidth(getActivity()) / 2;
            int height = DisplayUtil.getScreenHeight(getActivity()) / 2;
            // A non-empty gif field is loaded as a bitmap from its full URL, with the placeholder
            // shown until it arrives; otherwise the placeholder drawable is shown directly.
            if (!TextUtils.isEmpty(video.gif)) {
                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                        .load(ImageUrlUtil.getFullUrl(video.gif))
                        .asBitmap()
                        .placeholder(R.drawable.fx_pub_empty_background)
                        .override(width, height)
                        .into(firstFrameView);
            } else {
                com.bumptech.glide.Glide.with(this)
                        .load(Integer.valueOf(R.drawable.fx_pub_empty_background))
                        .override(width, height)
                        .into(firstFrameView);
            }
        } else {
            int width = DisplayUtil.getScreenWidth(getActivity()) / 2;
            int height = DisplayUtil.getScreenHeight(getActivity()) / 2;
            com.bumptech.glide.Glide.with(this)
                    .load(Integer.valueOf(R.drawable.fx_pub_empty_background))
                    .override(width, height)
                    .into(firstFrameView);
        }
    }

    private void loadFragmentAsync() {
        SvPlayJumper.loadPlugin(false)
                .flatMap(new Func1<ISvPlayPluginApp, rx.Observable<BaseFragment>>() {
                    @Override
                    public rx.Observable<BaseFragment> call(ISvPlayPluginApp app) {
                        return ((ISvPlay) app.getPluginApp()).loadResource(0, null, null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseFragment>() {
                    @Override
                    public void call(BaseFragment baseFragment) {
                        // The plugin can finish loading after the user has left, so no fragment is
                        // attached to a finishing activity.
                        if (isFinishing()) {
                            return;
                        }
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        playerFragment = baseFragment;
                        if (playerArguments != null) {
                            playerArguments.putBoolean(
                                    "key.start.player.without.load.fanxing.dex", true);
                            baseFragment.setArguments(playerArguments);
                        }
                        transaction.replace(R.id.fx_sv_player_frag_container, baseFragment);
                        transaction.commitAllowingStateLoss();
                        FxLog.i("ShortVideoPlayerActivity", "==== Activity create ui fragment end with loaded dex===");
                    }
                }, new SimpleErrorAction1());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RemoveShortVideoPlayerMask event) {
        if (firstFrameView != null && firstFrameView.getVisibility() != View.GONE) {
            firstFrameView.setVisibility(View.GONE);
            loadingView.getLoadingPresenter().stopAnim();
            loadingView.setVisibility(View.GONE);
        }
    }

    public PagePresenter getPresenter() {
        // Returns null until a fragment is loaded, and also when that fragment does not implement
        // PresenterProvider.
        if ((playerFragment instanceof PresenterProvider)) {
            return ((PresenterProvider) playerFragment).getPresenter();
        }
        return null;
    }

    @Override
    protected void setupSlidingStyle() {
        // Makes the window background fully transparent. The ":slideStyle" extra is stored in the
        // intent before the superclass setup runs, so the value is already there when it reads the
        // intent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Intent intent = getIntent();
        intent.putExtra(":slideStyle", 1);
        setIntent(intent);

        super.setupSlidingStyle();
    }

    @Override
    protected SlidingMenu createSlidingMenu() {
        return new ContentSlidingMenu(this);
    }

    @Override
    public void finish() {
        // Event 303 is sent before super.finish, so the presenter is told about the exit first;
        // this also covers onCancelClick.
        if (getPresenter() != null) {
            getPresenter().sendEvent(303);
        }
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new extras replace playerArguments directly, without going through PlaylistCache,
        // and are then handed to the presenter's restoreState.
        setIntent(intent);
        if (getIntent() != null) {
            playerArguments = getIntent().getExtras();
        }

        if (getPresenter() != null) {
            getPresenter().restoreState(playerArguments);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download view attached in onResume is detached here, and the controller and pullup
        // id are reset.
        if (ShortVideoManager.getInstance().isDownloadEntryEnabled()) {
            DkDownloadManager.getInstance().detachView(this);
        }
        ShortVideoController.release();
        DkDownloadManager.getInstance().clearPullupId();
        // The cached list is removed only when no state save is pending; otherwise the next
        // instance would not find it under the saved id.
        if (!isSavingState) {
            PlaylistCache.removeListForBundle(playerArguments);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Tells the presenter that the activity has been released, after the superclass has run
        // its own release.
        if (getPresenter() != null) {
            getPresenter().onReleased();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getPresenter() != null) {
            getPresenter().forwardActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onOKClick() {
        // Closing the network dialog with OK continues through onOnlyWifiClosed; onOptionClick
        // does the same and also posts a PlayerOptionEvent.
        FanxingUtils.dismissNetworkDialog();
        onOnlyWifiClosed();
    }

    @Override
    public void onOptionClick(int selectedItem) {
        onOnlyWifiClosed();
        de.greenrobot.event.EventBus.getDefault().post(new PlayerOptionEvent());
    }

    @Override
    public void onCancelClick() {
        // Cancelling the network dialog closes the player, which sends event 303 through finish.
        FanxingUtils.dismissNetworkDialog();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The preference defaults to true when it was never stored. With a presenter, back sends
        // 105 (notifyShown) when the flag is true and 106 (notifyHidden) otherwise, and the
        // default back handling is not run. Only without a presenter does super.onBackPressed run.
        boolean isFirstExit = PreferenceUtils.getBoolean(
                KGCommonApplication.getContext(), "is_first_exit_short_video", true);
        if (getPresenter() != null) {
            if (isFirstExit) {
                getPresenter().notifyShown();
            } else {
                getPresenter().notifyHidden();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void exit() {
        // Only logs; no other exit work is done here.
        FxLog.i("ShortVideoPlayerActivity", "ShortVideoPlayerActivity exit is called");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level to Glide requests tied to both the application context and this
        // activity, since loadFirstFrame uses both.
        com.bumptech.glide.Glide.with(KGCommonApplication.getContext()).onTrimMemory(level);
        com.bumptech.glide.Glide.with(this).onTrimMemory(level);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SystemConfigUpdateEvent event) {
        ShortVideoController.attach(this, 5);
        ShortVideoController.refresh(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RecordEntryConfigEvent event) {
        ShortVideoController.onRecordEntryConfigChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The focus change is posted to EventBus before the superclass handles it.
        de.greenrobot.event.EventBus.getDefault().post(new WindowFocusChangeEvent(hasFocus));
        super.onWindowFocusChanged(hasFocus);
    }
}
