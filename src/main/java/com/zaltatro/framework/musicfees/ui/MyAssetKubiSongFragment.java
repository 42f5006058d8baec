/*
 * Shows the user's paid single songs and, when that list comes back empty, tries to fill the gap
 * with a page of recommended songs. After each load, handleLoadResult either hides the
 * recommendation view or builds it once, attaches it to the song list, starts a one-second timer
 * and asks AssetRecManager for recommendations. The manager's state value is shared by these
 * paths: onSongsLoaded sets it to 1 and reveals the view, the timer sets 3 if it still reads 0,
 * and hiding or registerReceiver sets 2. updateRecAudioVisibility reads that value to choose
 * between animating the recommendations in and showing the empty state.
 */
package com.zaltatro.framework.musicfees.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.ui.assetrec.AssetRecManager;
import com.zaltatro.framework.musicfees.ui.assetrec.AsssetRecAudioView;
import com.zaltatro.framework.musicfees.ui.assetrec.RecommendPrefs;
import com.zaltatro.framework.musicfees.ui.dialog.KubiDataDelegate;
import com.zaltatro.framework.musicfees.ui.model.FeeRange;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@FragmentId(value = 834693443)
public class MyAssetKubiSongFragment extends MyAssetSongFragment implements AsssetRecAudioView.LocalRecClickListener,
        AssetRecManager.LocalRecCallback {
    /**
     * Null until initRecAudioView builds it and again after onDestroyView, so the callbacks posted
     * through runOnUIThread check it for null before use.
     */
    private AsssetRecAudioView recAudioView;
    /**
     * Read from the arguments in onViewCreated; when true, this fragment sets its own background
     * and title and re-applies the background after a skin change.
     */
    private boolean fromNavKubiAsset;
    /**
     * Pending one-second fallback from startRecAudioTimer; cancelled when recommendations arrive
     * or the view is destroyed.
     */
    private Subscription timerSubscription;
    /**
     * Set once the recommendation view has been built; while set, initRecAudioView shows the empty
     * state instead of building another view, and updateRecAudioVisibility can reveal
     * recommendations only when it is set.
     */
    private boolean recViewInitialized;
    private AssetRecManager recAudioPresenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, or without the flag, the base fragment's own title and background are
        // left alone.
        if (getArguments() != null) {
            fromNavKubiAsset = getArguments().getBoolean("from_nav_kubi_asset_item", false);
            if (fromNavKubiAsset) {
                View fl_fragment_container = this.findViewById(android.R.id.content);
                if (fl_fragment_container != null) {
                    fl_fragment_container.setBackground(SkinManager2.getInstance()
                            .getDrawable(SkinResourceType.MAIN));
                }
                initDelegates();
                getTitleDelegate().init();
                getTitleDelegate().setTitle((CharSequence) "付费单曲");
                getTitleDelegate().setMenuVisible(false);
                getTitleDelegate().setNavigationStyle(fromNavKubiAsset);
            }
        }
    }

    @Override
    public void onProgress(int percent) {
        // Reports progress on the event bus as a FeeRange whose first value is 1 and whose second
        // is the percentage.
        EventBus.getDefault().post(new FeeRange(1, percent));
    }

    @Override
    protected void onLoadFinished() {
        if (recAudioView != null) {
            recAudioView.refreshAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing and clearing the view makes later runOnUIThread callbacks return early; the
        // timer is cancelled so its fallback does not run after the view is gone.
        if (recAudioView != null) {
            recAudioView.release();
            recAudioView = null;
        }
        SubscriptionUtils.unsubscribe(new Subscription[]{timerSubscription});
    }

    @Override
    public String getSourcePath() {
        return SourcePathTracer.getInstance().append(super.getSourcePath()).toPath();
    }

    @Override
    public void onRecyclerItemClick(Initiator initiator, KGRecyclerView kgRecyclerView, View view, int i, int position, long l) {
        // Positions are relative to the visible recommendation page; clicks outside it, including
        // the slot just past the last item, are ignored.
        if (recAudioView == null || recAudioView.getLocalRecAudioListAdapter() == null) {
            return;
        }
        if (position == recAudioView.getLocalRecAudioListAdapter().getDataCount()) {
            return;
        }
        if (position < 0 || position >= recAudioView.getLocalRecAudioListAdapter().getDataCount()) {
            return;
        }
        // If the tapped song is already the current song and the current list is the -5 list that
        // playAll is given below, the tap toggles pause and play instead of restarting the list.
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(recAudioView.getLocalRecAudioListAdapter().getItem(position)) && SettingPreferences.getInstance().getCurrentPlayList() == -5) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause(7);
            } else {
                PlaybackServiceUtil.play();
            }
        } else {
            // The whole loaded recommendation list is checked for encrypted tracks and queued; for
            // example, position 3 on page i = 2 starts playback at index 2 * 5 + 3 = 13.
            KGMusicForUI[] kgMusics = recAudioView.getLoadLists();
            EncryptedMusicChecker.checkForceDownloadMusicArray(kgMusics);
            // each recommendation page holds five songs
            PlaybackServiceUtil.playAll(getContext(), kgMusics, i * 5 + position, -5, initiator, getContext().getMusicFeesDelegate());
            ActionSheetHelper.animateToPlayNote(getContext(), view, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {

                }
            });
        }
        // Runs after either branch, so a pause or resume also redraws the recommendation rows.
        forceRefresh = true;
        recAudioView.refreshAdapter();
    }

    @Override
    public void onSongItemClick(Initiator initiator, View view, Object object, boolean resolve, boolean addTo) {
        // Only KGMusic items are favorited; anything else is ignored, as are clicks made before
        // the recommendation view exists.
        if ((object instanceof KGMusic)) {
            if (recAudioView == null) {
                return;
            }
            MyMusicUtils.toggleFavorite(initiator, (KGMusic) object,
                    this, "", new MyMusicUtils.MyMusicCallback() {
                        @Override
                        public void onFavDone() {
                            // Redraws the rows once the favorite toggle finishes, then clears the
                            // shared isFavoriting flag on FavImageView.
                            MyAssetKubiSongFragment.this.recAudioView.getLocalRecAudioListAdapter().notifyDataSetChanged();
                            FavImageView.isFavoriting = false;
                        }
                    }
                    , resolve, addTo);
        }
    }

    @Override
    public void onMoreSongsClick(View view) {
        // Reuses the listener below, which logs the click and opens the seller rank screen.
        sellerRankClickListener.onClick(view);
    }

    View.OnClickListener sellerRankClickListener = new View.OnClickListener() {
        public void openSellerRank(View v) {
            Bundle bundle = new Bundle();
            // The seller rank screen receives this fragment's source path under key_identifier.
            bundle.putString("key_identifier", SourcePathTracer.getInstance()
                    .append(getSourcePath()).toPath());
            KGSystemUtil.jumpToBasestSellerRankFragment(bundle);
        }

        @Override
        public void onClick(View v) {
            // Any failure in click tracking is swallowed so that the seller rank screen still
            // opens.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            openSellerRank(v);
        }
    };

    @Override
    public void onMoreButtonClick(View view) {
        // Hides the recommendations, records that they were shown, then slides the empty layout
        // in.
        hideRecAudioAndReset();
        RecommendPrefs.markRecommendShown();
        showFooter();
    }

    public void showFooter() {
        songListView.setVisibility(View.GONE);
        // Example: with extraView 1000 px tall, 220 dp = 660 px at 3x density and the at4
        // dimension at 40 px, offset = (1000 - 660 - 40) / 2 = 150, so the layout starts 150 px up
        // and slides to rest over 350 ms.
        final float offset = (extraView.getMeasuredHeight() - DisplayUtils.dpToPx(220.0F) - getResources().getDimensionPixelOffset(R.dimen.at4)) / 2.0F;
        emptyLayout.setTranslationY(-offset);
        emptyLayout.setVisibility(View.VISIBLE);
        // Animates from 1 to 0, so the translation moves from -offset back to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = ((Float)animator.getAnimatedValue())
                        .floatValue();
                emptyLayout.setTranslationY(-offset * value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                emptyLayout.setTranslationY(0.0F);
            }
        });
        animator.setDuration(350L);
        animator.start();
    }

    @Override
    public void onSongSelected(final KGMusicForUI kgMusicForUI) {
        // Builds a single-song download trace with fixed labels and type codes, then hands the
        // song to the base class's download selector with the fixed mixes save path.
        String savePath = DownloadPaths.getDownloadPath("/mixes/down_c/default/");

        DownloadTraceModel traceModel = new DownloadTraceModel();
        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
        traceModel.setMediaType("单曲");
        traceModel.setExtraInfo("下载弹窗");
        traceModel.setItemType(1);
        traceModel.setTraceSource(kgMusicForUI.getTraceSource());
        traceModel.setDownloadType(2025);

        downloadMusicWithSelector(kgMusicForUI, savePath, true, traceModel);
    }

    @Override
    public void onSongsLoaded(final List<KGMusicForUI> songs) {
        // The work is posted to the UI thread; the view may have been destroyed by then, which the
        // null check covers.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (recAudioView == null) {
                    return;
                }
                // Cancelling the timer first stops its fallback from replacing the recommendations
                // with the empty state; state 1 then lets updateRecAudioVisibility animate them
                // in.
                SubscriptionUtils.unsubscribe(new Subscription[]{timerSubscription});
                getRecAudioPresenter().setHasRecentRec(1);
                recAudioView.loadRecommendPages(songs);
                updateRecAudioVisibility();
            }
        });
    }

    public AssetRecManager getRecAudioPresenter() {
        // Created lazily and kept for the fragment's life; the timer, load callbacks and
        // visibility checks all read the shared state through here.
        if (recAudioPresenter == null) {
            recAudioPresenter = new AssetRecManager();
        }
        return recAudioPresenter;
    }

    @Override
    public void registerReceiver() {
        // State 2 is set before the UI update, so updateRecAudioVisibility takes the empty-state
        // path.
        getRecAudioPresenter().setHasRecentRec(2);
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                updateRecAudioVisibility();
            }
        });
    }

    public void updateRecAudioVisibility() {
        // Acts only while the user's own song list is empty. Of the remaining cases, only state 1
        // on an initialized view reveals recommendations; every other case shows the empty state.
        if (songListView == null ||
                !songListView.getData().isEmpty()) {
            return;
        }
        if (recViewInitialized) {
            if (getRecAudioPresenter().getHasRecentRec() == 1) {
                animateRecAudioIn(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (recAudioView != null) {
                            // The animation is null when animateRecAudioIn skipped its slide, so
                            // showWithFade gets false then and true after a real animation.
                            recAudioView.showWithFade(animation != null);
                        }
                    }
                });
                return;
            }

            showEmptyState();
            return;
        }

        showEmptyState();
    }

    public void animateRecAudioIn(final AnimatorListenerAdapter listener) {
        songListView.setShowEditModeLayout(false);
        // When contentLayout is already visible there is nothing to slide: the other layouts are
        // hidden, the list is shown and the listener is told at once with a null animation.
        if (PlayerUtils.isVisible(contentLayout)) {
            contentLayout.setVisibility(View.GONE);
            loadFailureView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            songListView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }

        // Same offset as in showFooter, but animated from 0 to 1, so emptyLayout slides up to
        // -offset before being hidden and replaced by the list.
        final float offset = (extraView.getMeasuredHeight() - DisplayUtils.dpToPx(220.0F) - getResources().getDimensionPixelOffset(R.dimen.at4)) / 2.0F;
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = ((Float)animator.getAnimatedValue()).floatValue();
                emptyLayout.setTranslationY(-offset * value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                emptyLayout.setTranslationY(0.0F);
                emptyLayout.setVisibility(View.GONE);
                songListView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animator.setDuration(350L);
        animator.start();
    }

    private void detachRecAudioView() {
        if (recAudioView != null) {
            recAudioView.setVisibility(View.GONE);
            // The recommendation view is added to the song list (whose extra rows are all added
            // as footers) and stays hidden until updateRecAudioVisibility reveals it. It shows only
            // while the user's own list is empty, so it stands where a header would.
            songListView.addFooterView(recAudioView);
        }
    }

    private void initRecAudioView() {
        // Builds the view at most once, and only when the recommendation interval has passed;
        // otherwise the empty state is shown.
        if (recViewInitialized || !RecommendPrefs.isIntervalElapsed()) {
            showEmptyState();
            return;
        }

        recViewInitialized = true;
        getRecAudioPresenter().setAdapter(this);
        recAudioView = new AsssetRecAudioView(this);
        recAudioView.setLocalRecViewClickListener(this);
        detachRecAudioView();
        // The timer is started before the request, so whichever comes first, recommendations or
        // the one-second mark, decides what is shown; the request tags its source path with a
        // fixed suffix.
        startRecAudioTimer();
        getRecAudioPresenter().loadLocalRecommendations(getSourcePath() + "/\u63a8\u8350\u5185\u5bb9");
    }

    // falls back to the empty state if no recommendation arrived within one second
    private void startRecAudioTimer() {
        timerSubscription = rx.Observable.just((Object) null).delay(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                // Only state 0 is overwritten: if recommendations (1) or a reset (2) came first,
                // the timer does nothing.
                if (getRecAudioPresenter().getHasRecentRec() == 0) {
                    getRecAudioPresenter().setHasRecentRec(3);
                    showEmptyState();
                }
            }
        });
    }

    @Override
    protected void handleLoadResult(KubiDataDelegate.KubiPage page) {
        super.handleLoadResult(page);

        // Recommendations are offered only when the loaded list is empty and the feature is
        // enabled; otherwise any existing recommendation view is hidden.
        if (!songListView.getData().isEmpty() || !RecommendPrefs.isFeatureEnabled()) {
            hideRecAudioAndReset();
            return;
        }

        showContent();
        initRecAudioView();
    }

    private void hideRecAudioAndReset() {
        // Without a built view the shared state is left unchanged.
        if (recAudioView != null) {
            recAudioView.setVisibility(View.GONE);
            getRecAudioPresenter().setHasRecentRec(2);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Skin changes redraw the recommendation list and, for the navigation entry, re-apply the
        // MAIN skin background set in onViewCreated.
        if (recAudioView != null) {
            recAudioView.notifyListChanged();
        }
        if (fromNavKubiAsset) {
            View fl_fragment_container = this.findViewById(android.R.id.content);
            if (fl_fragment_container != null) {
                fl_fragment_container.setBackground(SkinManager2.getInstance()
                        .getDrawable(SkinResourceType.MAIN));
            }
        }
    }

    @Override
    public void onSongPlayed(KGMusicForUI kgMusicForUI) {

    }

    @Override
    public String getIdentifier() {
        // Same fixed string as the title set in onViewCreated.
        return "付费单曲";
    }

    @Override
    public void onPageSwitched(View view) {

    }
}
