/*
 * Runs the AI companion-read player page by handing its work to a presenter built in onCreate
 * around a host made from this fragment and the saved state. onCreate picks the player arguments.
 * onViewCreated binds the scroll layout and the optional slide-guide tip, then calls
 * presenter.init with those arguments. Lifecycle, key and finish callbacks are forwarded to the
 * presenter. Two resume flags combine into page visibility, and a bus event is posted only when
 * that combined value flips. On save, the page index and playback position are written into the
 * arguments bundle so a recreated page restarts where it was.
 */
package com.zaltatro.android.aiRead;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.zaltatro.android.aiRead.delegate.DelegateFragmentHolder;
import com.zaltatro.android.aiRead.playmgr.AIReadPlayerManager;
import com.zaltatro.android.aiRead.player.OpusPlaybackManager;
import com.zaltatro.android.aiRead.player.presenter.AIReadPlayerPresenter;
import com.zaltatro.android.aiRead.player.presenter.host.AIReadPlayerHost;
import com.zaltatro.android.app.player.shortvideo.view.ScrollFrameLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * AI伴读-播放器页面
 *
 */
@FragmentId(value = 636724797)
public class AIReadPlayerFragment extends DelegateFragment {

    //region 参数和变量
    private AIReadPlayerPresenter presenter;
    private ScrollFrameLayout scrollLayout;
    /**
     * Null unless the slide-guide preference was set when the view was created; dismissTip only
     * runs from this view's own click listener, so it is non-null there.
     */
    private View tipView;

    /**
     * The bundle handed to presenter.init; saveFragmentState writes the page index and position
     * into this same object before storing it.
     */
    private Bundle playerArgs;

    /**
     * Set by onResume/onPause; isFragmentResumed is set by onFragmentResume/onFragmentPause, and
     * lastVisibleState holds the visibility last announced on the bus.
     */
    private boolean isResumed = false;
    private boolean isFragmentResumed = false;
    private boolean lastVisibleState = false;

    //endregion

    //region Fragment生命周期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new AIReadPlayerPresenter(new AIReadPlayerHost(AIReadPlayerFragment.this, savedInstanceState));

        // A saved bundle wins over the original arguments, so after recreation the presenter
        // receives the stored page index and position; with neither, playerArgs is null.
        if (savedInstanceState != null && savedInstanceState.containsKey("key.save.player.frag.info")) {
            playerArgs = savedInstanceState.getBundle("key.save.player.frag.info");
        } else {
            playerArgs = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle bundle) {
        return inflater.inflate(R.layout.a2z, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initScrollLayout();
        initTipView();

        if (presenter != null) {
            // Runs after both views are bound, so the presenter starts on an inflated layout with
            // the tip already in place.
            presenter.init(playerArgs);
        }
    }

    //endregion

    //region 可见性管理

    public boolean isPageVisible() {
        // Both flags must be true: after onResume alone this is false, and it turns true only once
        // onFragmentResume has also run.
        return isResumed && isFragmentResumed;
    }

    // 可见状态变化时才发送事件
    private void notifyVisibilityChanged() {
        // Posts only on a change: onResume then onFragmentResume calls this twice; the first
        // returns early (false equals false), the second flips to true and posts once.
        if (lastVisibleState == isPageVisible()) {
            return;
        }
        lastVisibleState = isPageVisible();
        EventBus.getDefault().post(new DelegateFragmentHolder(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFragmentState(outState);
    }

    //endregion

    //region 状态保存

    private void saveFragmentState(Bundle outState) {
        // With no arguments nothing is stored, so the next onCreate falls back to getArguments().
        if (playerArgs != null) {
            OpusPlaybackManager opusManager = presenter.getComponent(OpusPlaybackManager.class);
            // Without the playback component the bundle is still saved, just without fresh
            // position keys.
            if (opusManager != null) {
                int pageIndex = opusManager.getPageIndex();
                int position = opusManager.getPosition();
                playerArgs.putInt("key.ai.page.index", pageIndex);
                playerArgs.putInt("key.ai.position", position);
                DebugLog.log("dev ShortVideoPlayerFragment onSaveInstanceState " + playerArgs +
                        " pageIndex=" + pageIndex + " curPosition =" + position);
            }
            outState.putBundle("key.save.player.frag.info", playerArgs);
        }
    }

    //endregion

    //region View 初始化

    private void initScrollLayout() {
        scrollLayout = (ScrollFrameLayout) $(R.id.gh8);
    }

    private void initTipView() {
        // The guide shows only while this preference flag is set; dismissTip clears it, so after
        // one tap it stays hidden on later visits.
        if (LongAudioPreference.getInstance().isAiReadPlayingSlideGuide()) {
            tipView = ((ViewStub) $(R.id.gha)).inflate();
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics errors are swallowed so they cannot stop the tip from being
                    // dismissed.
                    try{ DataCollector.getInstance().collectClick(v); }catch(Throwable th){}
                    dismissTip(v);
                }
            });
        }
    }

    private void dismissTip(View v) {
        LongAudioPreference.getInstance().setAiReadPlayingSlideGuide(false);
        tipView.setVisibility(View.GONE);
    }

    //endregion

    //region Fragment Lifecycle

    @Override
    public void finish() {
        if (presenter != null) {
            presenter.onFinish(303);
        }
        super.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (presenter != null) {
            // The presenter gets the key first; only keys it leaves unconsumed reach the default
            // handling.
            if (presenter.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before notifying so the comparison uses the new state; the three sibling
        // callbacks keep the same order.
        isResumed = true;
        notifyVisibilityChanged();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isFragmentResumed = true;
        notifyVisibilityChanged();
        if (presenter != null) {
            presenter.onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isFragmentResumed = false;
        notifyVisibilityChanged();
        if (presenter != null) {
            presenter.onFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        notifyVisibilityChanged();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroyView();
        }
        // The shared player manager is released after the presenter's own view teardown.
        AIReadPlayerManager.getInstance().release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    //endregion

    //region 其他方法

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean isAIRadioType() {
        return true;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    //endregion

}
