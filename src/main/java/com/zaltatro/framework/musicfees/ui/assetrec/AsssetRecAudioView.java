/*
 * Shows a card of recommended songs, split into pages of five, with a switch control that cycles
 * through the pages, a title, a more-songs link and a more button. loadRecommendPages fills
 * pageLists and allSongs and shows page 0, and each switch click moves currentPage on and hands
 * that page to the single AssetRecAdapter. Row actions from the adapter come back through
 * itemListener, which plays a song, removes favorite tags or forwards to the
 * LocalRecClickListener. EventBus events update favorite marks in the adapter. The constructor
 * registers with EventBus, and release unregisters, cancels the fade and detaches the list, after
 * which onSongAdded returns at once.
 */
package com.zaltatro.framework.musicfees.ui.assetrec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.mymusic.localmusic.SymbolTextView;
import com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker;
import com.zaltatro.android.mymusic.ExposureTracker;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.SkinBasicTransBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.KGBasicTransTextView;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AsssetRecAudioView extends LinearLayout {

    private Context context;

    private KGRecyclerView mRecyclerView;

    private TextView titleText;

    private View mFooterView;

    private KGBasicTransTextView mSwitchTextView;

    private ArrayList<KGMusicForUI> mAudioList;

    /**
     * Owns the rows shown on screen; it starts with mAudioList and later gets one page list at a
     * time through setData.
     */
    private com.zaltatro.framework.musicfees.ui.assetrec.AssetRecAdapter mAdapter;

    /**
     * Index into pageLists of the page on screen; loadRecommendPages resets it to 0 and the switch
     * click wraps it back to 0 after the last page.
     */
    private int currentPage;

    /**
     * Holds at most four pages of exactly five songs each, so the initial capacity of 4 matches
     * the page limit.
     */
    private ArrayList<List<KGMusicForUI>> pageLists;
    /**
     * Flat copy of every song in pageLists, in order; the capacity of 20 matches four pages of
     * five.
     */
    private ArrayList<KGMusicForUI> allSongs;

    private View historyEmptyView;

    private DelegateFragment fragment;

    private SymbolTextView moreSongsTextView;

    /**
     * 根布局
     */
    private View rootView;

    private View titleView;

    private View contentView;
    private SkinBasicTransBtn moreButton;


    private LocalRecClickListener localRecListener;
    /**
     * Set by release so that onSongAdded ignores clicks that arrive after teardown.
     */
    private boolean released = false;
    /**
     * Kept so that release can cancel a fade that is still running.
     */
    private ValueAnimator fadeAnimator;
    private Initiator initiator = Initiator.create(2147483648L);

    /**
     * Receives row actions from the adapter and turns them into playback, favorite-tag changes or
     * calls to localRecListener.
     */
    private com.zaltatro.framework.musicfees.ui.assetrec.AssetRecAdapter.AssetRecListener itemListener = new com.zaltatro.framework.musicfees.ui.assetrec.AssetRecAdapter.AssetRecListener() {
        @Override
        public void onSongAdded(KGMusicForUI mAudio) {
            if (released) return;
            EncryptedMusicChecker.checkForceDownloadMusic(mAudio);
            if (mAudio != null) {
                try {
                    // Playback failures are only printed, so the listener below is still told the
                    // song was played.
                    PlaybackServiceUtil.playMusic(context, mAudio, false, initiator,
                            fragment.getContext().getMusicFeesDelegate());
                } catch (PlaybackException e) {
                    e.printStackTrace();
                }
            }
            // Runs even when mAudio is null or playback threw.
            if (localRecListener != null) localRecListener.onSongPlayed(mAudio);
        }

        @Override
        public void onDownloadClick(KGMusicForUI kgMusic) {
            if (localRecListener != null) localRecListener.onSongSelected(kgMusic);
        }

        @Override
        public void onFavoriteClick(View v) {
            Object item = v.getTag();
            if (item instanceof KGMusicForUI) {
                KGMusicForUI song = (KGMusicForUI) item;
                // Only a ScaleAnimatorImageView that already shows a favorite counts as favorited;
                // any other view gives false.
                boolean favoriteFlag = (v instanceof ScaleAnimatorImageView) && ((ScaleAnimatorImageView) v).hasFav;
                if (favoriteFlag) {
                    Playlist thePlaylist = FavTagHelper.getFavPlaylist();
                    ScaleAnimatorImageView favView = (ScaleAnimatorImageView) v;
                    ArrayList<KGMusicForUI> songtempList = new ArrayList<>();
                    songtempList.add(song);
                    // For a favorited song, when the cloud lookup returns null or checkCloudLimit
                    // returns false, the favorite tag is removed locally, the icon is cleared and
                    // the method returns without telling the listener.
                    if (MusicCloudHelper.getCloudMusic(song) == null || !CloudMusicUtil.getInstance().checkCloudLimit(KGCommonApplication.getContext(), thePlaylist, songtempList)) {
                        FavTagHelper.getInstance().updateFavTags(false, FavTagHelper.buildFavTags(songtempList));
                        favView.setHasFav(false);
                        return;
                    }
                }
                DebugLog.d("wwhLogRecent", "click view hashcode :" + v.hashCode() + "---click file name :" + song.getFileName());
                if (localRecListener != null) {
                    // Reached for non-favorited views, or for favorited ones that passed the cloud
                    // check, so the listener decides the rest from the two flags.
                    localRecListener.onSongItemClick(initiator, v, item, favoriteFlag, v instanceof ScaleAnimatorImageView);
                }
            }
        }

        @Override
        public void onFavoriteToggled(Object item, boolean isFavorite) {
            // Without a valid user the toggle is dropped and the row keeps its old state.
            if (!UserPrefs.hasValidUser()) {
                return;
            }
            if (item instanceof KGMusicForUI) {
                KGMusicForUI song = (KGMusicForUI) item;
                updateSongStatus(song, isFavorite);
            }
        }
    };

    /**
     * The fragment supplies both the context and the music fees delegate used for playback, so it
     * must have a context at construction.
     */
    public AsssetRecAudioView(DelegateFragment fragment) {
        super(fragment.getContext());
        setOrientation(LinearLayout.VERTICAL);
        context = fragment.getContext();
        this.fragment = fragment;

        pageLists = new ArrayList<>(4);
        allSongs = new ArrayList<>(16 + 4);

        initViews();
        // Registration lasts until release, so release must be called to stop events reaching this
        // view.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mAudioList = new ArrayList<KGMusicForUI>();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added as the only child of this vertical layout at the
        // end of initViews.
        rootView = inflater.inflate(R.layout.bsg, null);
        mRecyclerView = (KGRecyclerView) rootView.findViewById(R.id.kir);
        mRecyclerView.setFocusableInTouchMode(false);//设置不获取焦点
        KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {

            public void dispatchItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Passes currentPage so the listener can map the position within the page to a
                // song; this needs a listener set before the first click.
                localRecListener.onRecyclerItemClick(initiator, parent, view, currentPage, position, id);
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Tracking errors are swallowed so that the click is still dispatched.
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }

                dispatchItemClick(parent, view, position, id);
            }
        });
        mAdapter = new com.zaltatro.framework.musicfees.ui.assetrec.AssetRecAdapter(fragment, mAudioList);
        mAdapter.setListener(itemListener);
        mRecyclerView.setAdapter(mAdapter);

        mSwitchTextView = rootView.findViewById(R.id.iv_);
        moreSongsTextView = rootView.findViewById(R.id.kis);
        moreSongsTextView.setOnClickListener(new View.OnClickListener() {

            public void dispatchClick(View v) {

                localRecListener.onMoreSongsClick(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                dispatchClick(v);
            }
        });
        titleText = (TextView) rootView.findViewById(com.zaltatro.common.R.id.tv_tips);
        mSwitchTextView.setOnClickListener(new View.OnClickListener() {

            public void dispatchClick(View v) {
                // Wraps around: with three pages the index goes 0, 1, 2, and then 3 % 3 == 0
                // resets it to 0.
                currentPage++;
                if (currentPage % pageLists.size() == 0) {
                    currentPage = 0;
                }
                // The modulo repeats the wrap; after the reset the index is already within range.
                mAdapter.setData(pageLists.get(currentPage % pageLists.size()));
                mAdapter.notifyDataSetChanged();
                localRecListener.onPageSwitched(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                dispatchClick(v);
            }
        });
        moreButton = (SkinBasicTransBtn) rootView.findViewById(R.id.ied);
        moreButton.setOnClickListener(new OnClickListener() {

            public void dispatchClick(View v) {

                localRecListener.onMoreButtonClick(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                dispatchClick(v);
            }
        });

        historyEmptyView = rootView.findViewById(R.id.lad);
        titleView = rootView.findViewById(R.id.kip);
        contentView = rootView.findViewById(R.id.kiq);
        mFooterView = rootView.findViewById(R.id.e1j);
        this.addView(rootView);
    }

    /**
     * Sets the fixed hint on the more-songs link; the null check covers calls before the view is
     * found.
     */
    private void setMoreSongsHint() {
        if (moreSongsTextView != null) {
            moreSongsTextView.setText("去畅销榜查看更多单曲");
        }
    }

    /**
     * Under the greenrobot EventBus naming rule this runs on the main thread, so the adapter can
     * be updated directly.
     */
    public void onEventMainThread(ExposureTracker trackerEvent) {
        mAdapter.updateFavorites(trackerEvent.getKey(), trackerEvent.getValue());
    }

    public void setLocalRecViewClickListener(LocalRecClickListener localRecViewClickListener) {
        this.localRecListener = localRecViewClickListener;
    }


    /**
     * Re-setting the same data makes the adapter rebuild rows for the new letter mode, and the
     * more button gets an 18 dp right margin only when letters are shown.
     */
    public void setHasLetter(boolean hasLetter) {
        mAdapter.setHasLetter(hasLetter);
        mAdapter.setData(mAdapter.getDatas());
        // The cast needs the more button's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
        layoutParams.rightMargin = DisplayUtils.dip2px(context, hasLetter ? 18.0F : 0.0F);
        moreButton.setLayoutParams(layoutParams);
    }

    public void showWithFade(boolean withAnim) {
        // The history-empty view is made visible whether or not the fade runs.
        setViewHistoryEmptyVisibility(VISIBLE);
        setVisibility(View.VISIBLE);
        if (withAnim) {
            titleView.setAlpha(0);
            contentView.setAlpha(0);
            mFooterView.setAlpha(0);
            // Every part starts fully transparent so that the fade from 0 to 1 over 250 ms shows
            // them together.
            mRecyclerView.setAlpha(0);

            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fl = (float) animation.getAnimatedValue();
                    titleView.setAlpha(fl);
                    contentView.setAlpha(fl);
                    mFooterView.setAlpha(fl);
                    mRecyclerView.setAlpha(fl);
                }
            });
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android calls onAnimationEnd after a cancel too, so a fade stopped by
                    // release still leaves every part fully opaque.
                    super.onAnimationEnd(animation);
                    titleView.setAlpha(1);
                    contentView.setAlpha(1);
                    mFooterView.setAlpha(1);
                    mRecyclerView.setAlpha(1);
                }
            });
            fadeAnimator.setDuration(250);
            fadeAnimator.start();
        }
    }

    /**
     * Only full pages are kept: 13 songs give two pages of five, and the last three are dropped;
     * songs after the fourth full page are not read.
     */
    public void loadRecommendPages(List<KGMusicForUI> songs) {
        int pageSize = 5;
        // Clearing both lists and resetting currentPage lets the view be reloaded with a new song
        // list.
        pageLists.clear();
        allSongs.clear();
        currentPage = 0;
        List<KGMusicForUI> pageSongs = new ArrayList<>(pageSize);
        for (KGMusicForUI song : songs) {
            pageSongs.add(song);
            if (pageSongs.size() == pageSize) {
                allSongs.addAll(pageSongs);
                pageLists.add(pageSongs);
                if (pageLists.size() == 4) {
                    break;
                }
                pageSongs = new ArrayList<>(pageSize);
            }
        }
        // Needs at least five songs, so that page 0 exists.
        mAdapter.setData(pageLists.get(0));
        mAdapter.notifyDataSetChanged();
        rootView.setVisibility(View.VISIBLE);
        // With a single page there is nothing to switch to, so the switch control is hidden.
        if (pageLists.size() == 1) {
            mSwitchTextView.setVisibility(View.GONE);
        } else {
            mSwitchTextView.setVisibility(View.VISIBLE);
        }

        titleText.setText("推荐畅销单曲");
        setMoreSongsHint();
    }

    public AssetRecAdapter getLocalRecAudioListAdapter() {
        return mAdapter;
    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    public void setViewHistoryEmptyVisibility(int visible) {
        historyEmptyView.setVisibility(visible);
    }

    /**
     * Cancelling the fade first stops its update listener from touching views after teardown.
     */
    public void release() {
        released = true;
        pageLists.clear();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (mRecyclerView != null) {
            // Detaching the adapter and click listener and removing the list from its parent drops
            // the list's references to the adapter and listeners.
            mRecyclerView.setAdapter(null);
            mRecyclerView.setOnItemClickListener(null);
            if (mRecyclerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRecyclerView.getParent()).removeView(mRecyclerView);
            }
        }
        // After this, the click handlers that call localRecListener and the play path that reads
        // fragment must not run.
        this.fragment = null;
        this.localRecListener = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Null songs are ignored; otherwise the adapter records the new favorite state for that song.
     */
    public void updateSongStatus(KGMusicForUI song, boolean isFavorite) {
        if (null == song) {
            return;
        }
        mAdapter.setFavorite(isFavorite, song);
    }

    /**
     * Callbacks to the host: play, download, favorite and row clicks come from the adapter or the
     * list, and page switches, the more button and the more-songs link come from the card's own
     * controls.
     */
    public interface LocalRecClickListener {

        public void onSongSelected(KGMusicForUI song);

        public void onMoreButtonClick(View v);

        public void onSongItemClick(Initiator initiator, View v, Object item, boolean favoriteFlag, boolean isFavView);


        public void onMoreSongsClick(View v);

        public void onRecyclerItemClick(Initiator initiator, KGRecyclerView parent, View view, int currentPage, int index, long id);

        public void onPageSwitched(View v);

        public void onSongPlayed(KGMusicForUI kgMusicForUI);
    }

    /**
     * Returns the songs of all loaded pages in display order, for example 20 songs after a load of
     * four full pages.
     */
    public KGMusicForUI[] getLoadLists() {
        if (allSongs == null) {
            return new KGMusicForUI[]{};
        }
        KGMusicForUI[] songs = new KGMusicForUI[allSongs.size()];
        for (int i = 0; i < allSongs.size(); i++) {
            songs[i] = allSongs.get(i);
        }
        return songs;
    }

    public void notifyListChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
