package com.zaltatro.android.aiRead.player.presenter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.player.OpusPlaybackManager;
import com.zaltatro.android.aiRead.player.data.AIReadPlayerData;
import com.zaltatro.android.aiRead.player.presenter.host.AIReadPlayerHost;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.aiRead.playmgr.PlayerCallbackAdapter;
import com.zaltatro.android.app.player.shortvideo.view.ScrollFrameLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.service.util.PlaybackInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The AI reading player page's logic: it reads the works that the opener handed over
 * (AIReadPlayerData) one after another from the given position, shows the work that is read, and
 * moves to the next or previous work when the page is swiped up or down, or when one ends. Its
 * parts are looked up by their class (getComponent).
 */
public class AIReadPlayerPresenter {
    /** How far (as a share of the page's height) a swipe must go to change the work. */
    private static final float SWIPE_SHARE = 0.15f;

    private final AIReadPlayerHost host;
    private final Map<Class<?>, Object> components = new HashMap<>();
    private OpusPlaybackManager playbackManager;
    private TextView opusView;
    private boolean finished;

    public AIReadPlayerPresenter(AIReadPlayerHost host) {
        this.host = host;
    }

    /** Sets the page up from its arguments ("key.ai.page.index", "key.ai.position") and starts reading. */
    public void init(Bundle args) {
        int pageIndex = args == null ? 0 : args.getInt("key.ai.page.index", 0);
        int position = args == null ? 0 : args.getInt("key.ai.position", 0);
        playbackManager = new OpusPlaybackManager(AIReadPlayerData.getPlayList(), pageIndex, position,
                new PlayerCallbackAdapter() {
                    @Override
                    public void onCompletion(PlaybackInfo track) {
                        if (!finished && playbackManager.playNext()) {
                            showCurrent();
                        }
                    }
                });
        components.put(OpusPlaybackManager.class, playbackManager);
        ScrollFrameLayout scrollLayout = (ScrollFrameLayout) host.findViewById(R.id.gh8);
        if (scrollLayout != null) {
            opusView = new TextView(scrollLayout.getContext());
            opusView.setGravity(Gravity.CENTER);
            int padding = (int) (24 * scrollLayout.getResources().getDisplayMetrics().density);
            opusView.setPadding(padding, padding, padding, padding);
            scrollLayout.addView(opusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            scrollLayout.setOnScrollListener(new ScrollFrameLayout.OnScrollListener() {
                @Override
                public void onScrollChanged(float dx, float dy) {
                }

                @Override
                public void onScrollEnd(float scrollPercent) {
                    boolean moved = scrollPercent < -SWIPE_SHARE ? playbackManager.playNext()
                            : scrollPercent > SWIPE_SHARE && playbackManager.playPrevious();
                    if (moved) {
                        showCurrent();
                    }
                }
            });
        }
        showCurrent();
        playbackManager.play();
    }

    private void showCurrent() {
        KGAIOpusData opus = playbackManager.getCurrent();
        if (opusView != null) {
            opusView.setText(opus == null ? "" : opus.getTitle() + "\n\n" + opus.getContent());
        }
    }

    /** The page's part of the given class; null when it has none (before init). */
    public <T> T getComponent(Class<T> type) {
        Object component = components.get(type);
        return type.isInstance(component) ? type.cast(component) : null;
    }

    /** The page closes (reason: why): the reading stops. */
    public void onFinish(int reason) {
        finished = true;
        if (playbackManager != null) {
            playbackManager.pause();
        }
    }

    public void onStart() {
    }

    /** No key of the page is the player's own: the page handles them all. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
        opusView = null;
    }

    public void onDestroy() {
        if (playbackManager != null) {
            playbackManager.release();
        }
        components.clear();
    }
}
