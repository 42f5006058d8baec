/*
 * Contract that a player page implements so that playback logic can drive its UI and reach its
 * host. It covers loading and error display, progress and play-status updates, enabling seeking,
 * showing the panel and lyrics, release and recycling. It also gives access to the context,
 * activity, fragment, page index, seek state and play mode.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment.background;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zaltatro.android.app.remixflutter.view.player_fragment.SeekerInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.player.base.PlayMode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerView {
    void dismissLoading();

    void updateProgress();

    void showError();

    @Nullable
    View getCoverView();

    void resetPlayer();

    void showLyrics();

    void updatePlayStatus(int type, boolean isPlay);

    void hidePanel();

    @Nullable
    Context getHostContext();

    @NotNull
    DelegateFragment getDelegateFragment();

    @Nullable
    Integer getPageIndex();

    @Nullable
    Activity getHostActivity();

    void setSeekable(boolean canSeek);

    void release();

    /**
     * Declared non-null, so callers may read and write its fields without a null check.
     */
    @NotNull
    SeekerInfo getSeekerInfo();

    @Nullable
    PlayMode getPlayer();

    void refreshUi();

    void recycle();
}
