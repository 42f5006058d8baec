/*
 * Serves as both the entry point and the host for the fee video flow. The static starters check
 * the network, then open this fragment either inside a MediaActivity or in FeeV4VideoActivity
 * through the class-name extra. Once its view exists, it reads the task id and auto-coupon flag,
 * asks FeeV4Presenter to load videos and shows a progress dialog. Presenter callbacks add either
 * an inner video fragment or a rewarded ad fragment and keep it as currentFragment. Resume, pause,
 * key and destroy calls are forwarded to currentFragment, and it answers isRewarded. With auto
 * coupon set, destruction posts a MusicFeesEvent.
 */
package com.zaltatro.android.ads.feev4.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ads.feev4.presenter.FeeV4Presenter;
import com.zaltatro.android.ads.feev4.presenter.FeeV4View;
import com.zaltatro.android.ads.feev4.activity.FeeV4VideoActivity;
import com.zaltatro.android.ads.feev4.model.FeeV4Models;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

@FragmentId(value = 913138791)
public class FeeV4PlayVideoFragment extends DelegateFragment implements FeeV4View {

    private ViewGroup container;
    private FeeV4Presenter presenter;
    private FeeV4CommonFragment currentFragment;

    /**
     * 开始视频
     */
    public static void start(DelegateFragment fragment) {
        // A null task id means no task id extra is put into the bundle.
        startWithTaskId(fragment, null);
    }

    /**
     * 开始视频
     */
    public static void startWithTaskId(DelegateFragment fragment, String taskId) {
        // Two gates, each returning without opening anything. No connection shows a toast. A
        // connection that UserPrefs does not mark ready shows the network dialog.
        if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.showToast(R.string.c2a);
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNetworkDialog(fragment.getContext());
            return;
        }
        Bundle b = new Bundle();
        // A null or empty id is left out, so the receiver reads null.
        if (!TextUtils.isEmpty(taskId)) {
            b.putString("extra_key_task_id", taskId);
        }
        // Inside MediaActivity the fragment opens in the same activity with the bundle as
        // arguments. Elsewhere FeeV4VideoActivity instantiates it from the class-name extra, and
        // the bundle becomes intent extras.
        if (fragment.getActivity() instanceof MediaActivity) {

            fragment.startFragment(FeeV4PlayVideoFragment.class, b);
        } else {
            Intent intent = new Intent(fragment.getContext(), FeeV4VideoActivity.class);
            intent.putExtra("innerfragment_class_name", FeeV4PlayVideoFragment.class.getName());
            intent.putExtras(b);
            fragment.startActivity(intent);
        }

    }

    /**
     * 开始视频
     *
     * @param autoReceiveCoupon 是否自动领取优惠券
     */
    public static void startWithCoupon(Context context, boolean autoReceiveCoupon) {
        if (!DisplayUtils.isNetworkAvailable(context)) {
            // The long toast uses the application context and takes its text from the given
            // context's resources.
            ToastUtils.showLongToast(KGApplication.getContext(), context.getResources().getString(R.string.c2a));
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showNetworkDialog(context);
            return;
        }
        Bundle b = new Bundle();
        b.putBoolean("extra_auto_receive_coupon", autoReceiveCoupon);
        // This test uses the passed context rather than a fragment's activity, and launches
        // through FragmentLauncher.
        if (context instanceof MediaActivity) {
            FragmentLauncher.launch(FeeV4PlayVideoFragment.class, b);
        } else {
            Intent intent = new Intent(context, FeeV4VideoActivity.class);
            intent.putExtra("innerfragment_class_name", FeeV4PlayVideoFragment.class.getName());
            intent.putExtras(b);
            context.startActivity(intent);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ahk, container, false);
        this.container = (ViewGroup) root.findViewById(com.zaltatro.common.R.id.fragment_container);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same MediaActivity test as in the starters picks the source the values were placed
        // in. Outside it, a missing task id reads as null and a missing coupon flag as false.
        if (getActivity() instanceof MediaActivity) {
            taskId = getArguments().getString("extra_key_task_id");
            autoReceiveCoupon = getArguments().getBoolean("extra_auto_receive_coupon");
        } else {
            taskId = getActivity().getIntent().getStringExtra("extra_key_task_id");
            autoReceiveCoupon = getActivity().getIntent().getBooleanExtra("extra_auto_receive_coupon", false);
        }

        presenter = new FeeV4Presenter(this, this);
        // The dialog is dismissed by onNoAd, onDataError or, on the ad path, by the ad fragment
        // when its video shows or fails.
        presenter.loadVideos();
        showProgressDialog();
    }

    /**
     * The initial value is replaced in onViewCreated and may become null.
     */
    private String taskId = "";
    private boolean autoReceiveCoupon = false;

    @Override
    public void onVideoListLoaded(List<FeeV4Models.AdResult.VideoItem> videos, int index) {
        // An empty or null list leaves currentFragment unchanged, so forwarding keeps going to the
        // previous child or to super.
        if (videos == null || videos.isEmpty()) {
            return;
        }
        currentFragment = showInnerVideo(videos, index);
    }

    @Override
    public void showGdtAd(FeeV4Models.AdResult.AdItem adInfo) {
        FeeV4GdtVideoFragment videoFragment = showGdtVideo();
        // On the main thread, commit only schedules the add, so these params are set before the ad
        // fragment's onViewCreated builds its controller.
        videoFragment.setParams(this, adInfo, taskId, autoReceiveCoupon);
        currentFragment = videoFragment;
    }

    @Override
    public void onNoAd() {
        ToastUtils.showToast(getContext(), "没有可展示的广告");
        dismissProgressDialog();
        // After 1000 ms this fragment finishes, and outside MediaActivity its hosting activity
        // finishes as well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                if (getActivity() != null && !(getActivity() instanceof MediaActivity)) {
                    getActivity().finish();
                }
            }
        }, 1000);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The child is added as a plain fragment, so its fragment-level resume and pause come only
        // from this forwarding.
        if (currentFragment != null) {
            currentFragment.onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (currentFragment != null) {
            currentFragment.onFragmentPause();
        }
    }

    private FeeV4InnerVideoFragment showInnerVideo(List<FeeV4Models.AdResult.VideoItem> videos, int index) {
        FeeV4InnerVideoFragment videoFragment = new FeeV4InnerVideoFragment();
        videoFragment.setParams(this, videos, index, taskId, autoReceiveCoupon);
        // The child goes into this fragment's own container, using the fragment manager this
        // fragment returns.
        getFragmentManager().beginTransaction().add(container.getId(), videoFragment).commit();
        return videoFragment;
    }

    private FeeV4GdtVideoFragment showGdtVideo() {
        final FeeV4GdtVideoFragment videoFragment = new FeeV4GdtVideoFragment();
        getFragmentManager().beginTransaction().add(container.getId(), videoFragment).commit();
        return videoFragment;
    }

    @Override
    public void onDataError() {
        dismissProgressDialog();
        ToastUtils.showToast(getContext(), "数据加载异常");
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment != null) {
            // Once a child exists, its answer is final and super is never consulted.
            return currentFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The event carries a first flag of true, zero duration and the child's reward state at
        // destruction.
        if (autoReceiveCoupon) {
            if (DebugLog.enabled) {
                DebugLog.debug("lmh-log-ad", "finish--3");
            }
            EventBus.getDefault().post(new MusicFeesEvent(true, 0L, isRewarded()));
        }

        if (currentFragment != null) {
            currentFragment.onDestroy();
        }
    }

    /**
     * Returns false until a child fragment has been set.
     */
    public boolean isRewarded() {
        return currentFragment != null && currentFragment.isRewarded();
    }

}
