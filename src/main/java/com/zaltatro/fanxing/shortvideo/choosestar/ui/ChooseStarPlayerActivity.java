/*
 * Shows the choose-star short-video player in a sliding activity, with a first-frame image and
 * loading view that a RemoveShortVideoPlayerMask event hides. onCreate takes the intent extras as
 * playerBundle and hands the PlaylistCache current list to that bundle. It then either commits the
 * player fragment at once or, when the g_2.ANDROIDSHORTVIDEOPLAY check fails, shows loading and
 * loads the fragment asynchronously. Menu scrolls, finish, new intents, results, back presses and
 * release reach the fragment's PagePresenter when one exists. The bundle survives state saves, and
 * its cached list is dropped on destroy unless state was saved since the last create or resume.
 */
package com.zaltatro.fanxing.shortvideo.choosestar.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.base.BaseFragment;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.shortvideo.analytics.ShortVideoAnalytics;
import com.zaltatro.fanxing.shortvideo.choosestar.entity.RefreshChooseStarEnterAvatarEvent;
import com.zaltatro.fanxing.shortvideo.player.event.PlayerOptionEvent;
import com.zaltatro.fanxing.shortvideo.player.event.RemoveShortVideoPlayerMask;
import com.zaltatro.fanxing.shortvideo.player.event.WindowFocusChangeEvent;
import com.zaltatro.fanxing.shortvideo.player.mvp.playlist.PlaylistCache;
import com.zaltatro.fanxing.shortvideo.player.mvp.presenter.PagePresenter;
import com.zaltatro.fanxing.shortvideo.player.ui.PresenterProvider;
import com.zaltatro.fanxing.shortvideo.player.ui.SlidingBaseUIActivity;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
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

/**
 * 短视频播放器activity
 */
@FragmentId(targetId = 146036384)
public class ChooseStarPlayerActivity extends SlidingBaseUIActivity {

    private static final String TAG = ChooseStarPlayerActivity.class.getName();
    /**
     * Public and static, so it outlives any one instance; onCreate resets it to false only after
     * the device check passes.
     */
    public static boolean sStartPending = false;

    private ImageView firstFrameImage;
    private CommonLoadingView loadingView;
    private BaseFragment playerFragment;
    /**
     * Set when state is saved and cleared in onCreate and onResume; onDestroy keeps the bundle's
     * cached playlist while it is true, since the saved bundle may be restored by a recreated
     * activity.
     */
    private boolean stateSaved = false;
    /**
     * Extras given to the player fragment as arguments; PlaylistCache entries are tied to it, and
     * its key.position picks the first-frame item.
     */
    private Bundle playerBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so views and playerBundle stay unset for the rest of this
        // instance.
        if (DeviceCapability.isShortVideoUnsupported()) {
            ToastUtils.show(KGCommonApplication.getContext(), "您的机器不支持短视频播放功能");
            finish();
            return;
        }

        sStartPending = false;

        setContentView(R.layout.fx_sv_player_activity_common);

        firstFrameImage = (ImageView) findViewById(R.id.fx_sv_player_first_frame_img);
        loadingView = (CommonLoadingView) findViewById(R.id.fx_sv_player_loading);
        loadingView.setViewType(3);

        // Pairs the list from PlaylistCache.getCurrentList with the new bundle and then clears the
        // list it got; an empty list is skipped.
        if (playerBundle == null) {
            playerBundle = getIntent().getExtras();
            List<OpusInfo> list = PlaylistCache.getCurrentList();
            if (!CollectionUtils.isEmpty(list)) {
                PlaylistCache.putListForBundle(playerBundle, list);
                list.clear();
            }
        }

        // Runs after the intent read, so on recreation the saved bundle replaces the fresh extras;
        // a saved state without the key sets playerBundle to null.
        restoreStateBundle(savedInstanceState);

        // Only a fresh start loads a first frame; a recreated activity hides the image at once.
        if (savedInstanceState == null) {
            loadFirstFrame();
        } else {
            firstFrameImage.setVisibility(View.GONE);
        }

        stateSaved = false;

        //短视频播放插件没加载时默认显示首帧loading图
        if (!f_2.a(KGCommonApplication.getContext()).a(g_2.ANDROIDSHORTVIDEOPLAY)) {
            // Loading spins until RemoveShortVideoPlayerMask stops it; the fragment arrives later
            // on the main thread.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.getLoadingPresenter().startAnim();
            loadPluginFragmentAsync();
        } else {
            loadingView.getLoadingPresenter().stopAnim();
            loadingView.setVisibility(View.GONE);
            // Here the fragment is fetched and committed within onCreate, and the loading view
            // stays hidden.
            commitPlayerFragment();
        }

        //监听侧滑菜单的滑动与选中
        setOnPageChangeListener(new CustomViewAbove.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float percentOpen, int pixelsOffset) {
                super.onPageScrolled(position, percentOpen, pixelsOffset);
                // Position -1 while dragging sends code 304 on every scroll callback, not once.
                if (position == -1 && getPlayerPresenter() != null) {
                    getPlayerPresenter().sendEvent(304);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (getPlayerPresenter() != null) {
                    // The selected page position is passed straight through as the event code.
                    getPlayerPresenter().handleEventCode(position);
                }
            }
        });
        ShortVideoAnalytics.onPlayerCreated();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveStateBundle(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveStateBundle(Bundle outState) {
        try {
            // Set before putBundle, so the flag stays true even if putting the bundle throws.
            stateSaved = true;
            outState.putBundle("SAVED_KEY_PLAYER_BUNDLE", playerBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreStateBundle(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                playerBundle = savedInstanceState.getBundle("SAVED_KEY_PLAYER_BUNDLE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that a destroy after returning to the foreground removes the cached list.
        stateSaved = false;
        DisplayUtil.refreshWindow(this);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ShortVideoConfig.init(this);
        SystemConfig.init(this);
        SlidingMenu sm = getSlidingMenu();
        if (sm != null) {
            sm.setActionbarOverlay(true);
            sm.setFitsSystemWindows(true);
        }

    }

    /**
     * Returns a fragment only if the plugin chain emits while subscribe is still running; if it
     * emits later or errors, the one-slot array is still empty and null is returned. The array
     * lets the anonymous Action1 hand the value out.
     */
    private BaseFragment loadPlayerFragment() {
        final BaseFragment[] fragments = new BaseFragment[1];
        SvPlayJumper.loadPlugin(true)
                .flatMap(new Func1<ISvPlayPluginApp, rx.Observable<BaseFragment>>() {
                    @Override
                    public rx.Observable<BaseFragment> call(ISvPlayPluginApp svPlayPluginApp) {
                        return ((ISvPlay) svPlayPluginApp.getPluginApp()).loadResource(4, null, null);
                    }
                })
                .subscribe(new Action1<BaseFragment>() {
                    @Override
                    public void call(BaseFragment fragment) {
                        fragments[0] = fragment;
                    }
                }, new SimpleErrorAction());
        return fragments[0];
    }

    private void commitPlayerFragment() {
        try {
            FxLog.info(TAG, "==== Activity create ui fragment start");
            // A null fragment leaves the container empty with no loading view, and the end log
            // still prints.
            final BaseFragment fragment = loadPlayerFragment();
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                playerFragment = fragment;

                if (playerBundle != null) {
                    // Uses a different flag key from the asynchronous path, so the arguments show
                    // which path committed the fragment.
                    playerBundle.putBoolean("key.start.player.without.after.fanxing.dex", true);
                    fragment.setArguments(playerBundle);
                }

                transaction.replace(R.id.fx_sv_player_frag_container, fragment);
                // commitAllowingStateLoss does not throw when state has already been saved, which
                // a plain commit would.
                transaction.commitAllowingStateLoss();
            }
            FxLog.info(TAG, "==== Activity create ui fragment end without loaded dex===");
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void loadFirstFrame() {
        List<OpusInfo> videoItems = PlaylistCache.getListForBundle(playerBundle);
        FxLog.debug("dev loadFirstFrame bundle= " + playerBundle + " videoItems size = " + videoItems.size());
        OpusInfo videoVideoInfo = null;
        // Both a null bundle and an empty list fall to the plain placeholder branch.
        if (playerBundle != null && videoItems.size() > 0) {
            int playPosition = playerBundle.getInt("key.position", 0);
            // Clamps key.position into the list and writes it back; e.g. 7 with 5 items becomes 4,
            // and -2 becomes 0.
            if (playPosition < 0) {
                playPosition = 0;
                playerBundle.putInt("key.position", playPosition);
            }
            if (playPosition >= videoItems.size()) {
                playPosition = videoItems.size() - 1;
                playerBundle.putInt("key.position", playPosition);
            }
            videoVideoInfo = videoItems.get(playPosition);
            // Half the screen size is passed to override, so Glide decodes the frame at that pixel
            // size.
            int width = DisplayUtil.getScreenWidth(getActivity()) / 2;
            int height = DisplayUtil.getScreenHeight(getActivity()) / 2;
            // asBitmap makes Glide decode the gif URL as a still image, so only one frame shows.
            if (!TextUtils.isEmpty(videoVideoInfo.gif)) {
                // This request is tied to the application context, unlike the activity-bound ones
                // below, so it is not cleared with the activity.
                com.bumptech.glide.Glide.with(KGCommonApplication.getContext())
                        .load(ImageUrlUtil.formatUrl(videoVideoInfo.gif)).asBitmap()
                        .placeholder(R.drawable.fx_pub_empty_background)
                        .override(width, height)
                        .into(firstFrameImage);
            } else {
                com.bumptech.glide.Glide.with(this)
                        .load(Integer.valueOf(R.drawable.fx_pub_empty_background))
                        .override(width, height)
                        .into(firstFrameImage);
            }
        } else {
            int width = DisplayUtil.getScreenWidth(getActivity()) / 2;
            int height = DisplayUtil.getScreenHeight(getActivity()) / 2;
            com.bumptech.glide.Glide.with(this)
                    .load(Integer.valueOf(R.drawable.fx_pub_empty_background))
                    .override(width, height)
                    .into(firstFrameImage);
        }
    }

    private void loadPluginFragmentAsync() {
        // observeOn hands the loaded fragment to the main thread, where the transaction and view
        // work run.
        SvPlayJumper.loadPlugin(false)
                .flatMap(new Func1<ISvPlayPluginApp, rx.Observable<BaseFragment>>() {
                    @Override
                    public rx.Observable<BaseFragment> call(ISvPlayPluginApp pluginApp) {
                        return ((ISvPlay) pluginApp.getPluginApp()).loadResource(4, null, null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseFragment>() {
                    @Override
                    public void call(BaseFragment fragment) {
                        // The plugin may finish loading after the activity started finishing; no
                        // fragment is committed then.
                        if (isFinishing()) {
                            return;
                        }
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        playerFragment = fragment;

                        if (playerBundle != null) {
                            playerBundle.putBoolean("key.start.player.without.load.fanxing.dex", true);
                            fragment.setArguments(playerBundle);
                        }

                        transaction.replace(R.id.fx_sv_player_frag_container, fragment);
                        transaction.commitAllowingStateLoss();
                        FxLog.info(TAG, "==== Activity create ui fragment end with loaded dex===");
                    }
                }, new SimpleErrorAction1());
    }

    public void onEventMainThread(RemoveShortVideoPlayerMask event) {
        // The visibility check makes repeat events no-ops; the loading view is stopped and hidden
        // together with the image.
        if (firstFrameImage != null && firstFrameImage.getVisibility() != View.GONE) {
            firstFrameImage.setVisibility(View.GONE);
            loadingView.getLoadingPresenter().stopAnim();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Null until a fragment is set, or if it is not a PresenterProvider; every caller checks for
     * null.
     */
    public PagePresenter getPlayerPresenter() {
        if (playerFragment instanceof PresenterProvider) {
            return ((PresenterProvider) playerFragment).getPresenter();
        }
        return null;
    }

    @Override
    protected void setupSlidingStyle() {
        // Makes the window background transparent before the base class sets up the sliding style.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Intent intent = getIntent();
        // The extra is put on the intent before super.setupSlidingStyle() runs.
        intent.putExtra(":slideStyle", 1);  //适应短视频播放器activity显示
        setIntent(intent);
        super.setupSlidingStyle();
    }

    @Override
    protected SlidingMenu createSlidingMenu() {
        return new ContentSlidingMenu(this);
    }

    @Override
    public void finish() {
        // Code 303 reaches the presenter before the activity finishes, including on the cancel
        // path in onCancelClick.
        if (getPlayerPresenter() != null) {
            getPlayerPresenter().sendEvent(303);
        }
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Replaces the bundle with the new extras. The shared current list is attached to them
        // as in onCreate.
        if (getIntent() != null) {
            // The old bundle's cached list is removed before the reference is replaced, which
            // would otherwise lose the handle to it.
            PlaylistCache.removeListForBundle(playerBundle);
            playerBundle = getIntent().getExtras();
            List<OpusInfo> list = PlaylistCache.getCurrentList();
            if (!CollectionUtils.isEmpty(list)) {
                PlaylistCache.putListForBundle(playerBundle, list);
                list.clear();
            }
        }
        if (getPlayerPresenter() != null) {
            // The current fragment is kept; only its presenter receives the new bundle, and the
            // fragment's arguments are not reset.
            getPlayerPresenter().restoreState(playerBundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!stateSaved) {
            PlaylistCache.removeListForBundle(playerBundle);
        }
        // Posted on every destroy, whether or not state was saved.
        EventBus.getDefault().post(new RefreshChooseStarEnterAvatarEvent());
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (getPlayerPresenter() != null) {
            getPlayerPresenter().onReleased();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getPlayerPresenter() != null) {
            getPlayerPresenter().forwardActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * OK and cancel both close the network dialog; OK then runs onOnlyWifiClosed, while cancel
     * finishes the activity.
     */
    @Override
    public void onOKClick() {
        FanxingUtils.onNetworkDialogClosed();
        onOnlyWifiClosed();
    }

    /**
     * Unlike OK, the option path does not call onNetworkDialogClosed; it runs onOnlyWifiClosed and
     * posts PlayerOptionEvent.
     */
    @Override
    public void onOptionClick(int action) {
        onOnlyWifiClosed();
        EventBus.getDefault().post(new PlayerOptionEvent());
    }

    @Override
    public void onCancelClick() {
        FanxingUtils.onNetworkDialogClosed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity here; the presenter only gets
        // notifyHidden.
        if (getPlayerPresenter() != null) {
            getPlayerPresenter().notifyHidden();
        }


    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Trims both the application-scoped and activity-scoped Glide instances, matching the two
        // contexts loadFirstFrame uses.
        com.bumptech.glide.Glide.with(KGCommonApplication.getContext()).onTrimMemory(level);
        com.bumptech.glide.Glide.with(ChooseStarPlayerActivity.this).onTrimMemory(level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The event is posted before the base handler runs.
        EventBus.getDefault().post(new WindowFocusChangeEvent(hasFocus));
        super.onWindowFocusChanged(hasFocus);

    }
}
