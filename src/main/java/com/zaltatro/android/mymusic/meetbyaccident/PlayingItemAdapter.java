/*
 * Adapts a list of songs (type T) into rows that each sit inside a shared playing container
 * layout, showing the playing view and a comment count only on the row a subclass reports as
 * playing. getView inflates and initializes the container once per new view, applies the per-bind
 * listeners and flags, then asks isPlayingItem to choose between bindPlayingItem and
 * bindNotPlaying. The playing branch calls loadCommentCount, which gathers up to ten hashes with
 * collectHashes into one CommentCountApi request on an io thread and stores every result in
 * CommentCountCache for later rows. Subclasses supply the song view, the index and the playing
 * test through the empty hook methods.
 */
package com.zaltatro.android.mymusic.meetbyaccident;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.request.CommentCountApi;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback;
import com.zaltatro.android.mymusic.FeedContract;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.localmusic.CommentCountCache;
import com.zaltatro.android.mymusic.playing.PlayingCoverLoader;
import com.zaltatro.android.mymusic.playing.PlayingItemHelper;
import com.zaltatro.android.mymusic.playing.PlayingItemInfo;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class PlayingItemAdapter<T> extends BaseListAdapter<T> implements FeedContract {

    /**
     * Handed to each row's container on every bind, so a new value reaches existing rows on their
     * next bind.
     */
    protected View.OnClickListener iconClickListener;
    /**
     * Cleared at the end of bindPlayingItem; nothing in this class sets it to true.
     */
    protected boolean pendingBind;
    /**
     * Passed to container.init only when a row view is first inflated, so a later change does not
     * reach recycled views.
     */
    protected boolean highlighted;
    /**
     * True when the PLAYING_COMMENT_SWITCH config value is 0, read once in the constructor; the
     * playing row then hides its comment count and no request is made.
     */
    private boolean simpleMode;
    private View.OnClickListener rightMenuClickListener;
    private boolean commentsEnabled;
    /**
     * The single comment count request in flight; starting a new one cancels it, so only the
     * latest batch delivers results.
     */
    private Subscription commentSubscription;
    /**
     * Hashes whose count is being fetched; a true entry makes loadCommentCount return early for
     * that hash, so repeated binds do not start duplicate requests.
     */
    private HashMap<String, Boolean> loadingComments;
    protected Context context;
    protected DelegateFragment delegateFragment;
    protected LayoutInflater inflater;
    /**
     * Set from the playback service in the constructor and through setPlayingId, for subclasses to
     * compare rows against in isPlayingItem.
     */
    protected long playingId;
    /**
     * Position last bound as the playing row, returned by getPlayingPosition; it keeps its old
     * value when no row binds as playing.
     */
    protected int playingPosition;
    protected String itemHash;

    /** The list is in its edit (multi-select) mode: rows show their check boxes, not their actions. */
    private boolean editMode;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    protected String biSource;
    protected PlayingCoverLoader itemHelper;
    /**
     * Copied into a container only when it is inflated, before init.
     */
    protected boolean needSetBackground = true;
    protected Map<String, String> cacheMap;
    protected boolean showBackground = true;
    protected boolean closeAnimation;

    public void setNeedSetBackground(boolean needSetBackground) {
        this.needSetBackground = needSetBackground;
    }

    public void setRightMenuClickListener(View.OnClickListener rightMenuClickListener) {
        this.rightMenuClickListener = rightMenuClickListener;
    }

    public void setIconClickListener(View.OnClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    /**
     * Starts empty and is replaced in the constructor by the playback service's current hash.
     */
    protected String currentHashValue = "";
    protected String fxPlayingFrom = "";

    /**
     * The default reports no row as playing, so unless a subclass overrides it every row goes
     * through bindNotPlaying.
     */
    protected boolean isPlayingItem(int position, View v, T item, int index) {
        return false;
    }


    /**
     * Casting is valid because getView always inflates the playing container layout as the row
     * view.
     */
    protected void bindNotPlaying( int position, View v, T item, int index) {
        PlayingItemContainer container = (PlayingItemContainer) v;
        container.hidePlayingItem();
    }

    /**
     * Shows and fills the playing view and refreshes its skin, then hides the comment count in
     * simple mode or otherwise starts loadCommentCount, and finally loads the cover through
     * bindMusicInfo.
     */
    protected void bindPlayingItem(int position, View v, PlayingItemInfo item, T raw) {
        PlayingItemContainer container = (PlayingItemContainer) v;
        container.showPlayingItem();
        container.bindItem(position, item, raw);
        container.updateSkin();
        if (simpleMode) {
            container.hideCommentCount();
        } else {
            loadCommentCount(container, item, position);
        }
        bindMusicInfo(position, v, item, raw);
        pendingBind = false;
    }

    /**
     * The default wrapper passes the item as both arguments with 0 as the third; subclasses with
     * other item shapes override it.
     */
    protected PlayingItemInfo wrapItem(T item) {
        return PlayingItemHelper.create(item, item, 0);
    }

    protected int getItemIndex(int position) {
        return 0;
    }

    protected void onBindExtra(int position, View v, T item, int index) {
    }

    /**
     * Converts the wrapped item back to a KGMusic and lets the shared PlayingCoverLoader load its
     * cover into this container at this position.
     */
    protected void bindMusicInfo(int position, View v, PlayingItemInfo info, T item) {
        KGMusic currentPlayableItem = PlayingItemHelper.toKGMusic(info);
        PlayingItemContainer container = (PlayingItemContainer) v;
        itemHelper.loadCover(currentPlayableItem, container, position);
    }

    public void setCommentsEnabled(boolean enabled) {
        this.commentsEnabled = enabled;
    }

    public boolean getCommentsEnabled() {
        return this.commentsEnabled;
    }

    /**
     * Reads the comment switch and the current playing id and hash once; later playback changes
     * reach the adapter only through setPlayingId and setCurrentHashValue.
     */
    public PlayingItemAdapter(Context context, DelegateFragment delegateFragment) {
        this.context = context;
        this.delegateFragment = delegateFragment;
        simpleMode = ConfigManager.getInstance().getIntValue(AppConstants.PLAYING_COMMENT_SWITCH) == 0;
        loadingComments = new HashMap<>();
        cacheMap = new HashMap<>();
        inflater = LayoutInflater.from(context);
        itemHelper = new PlayingCoverLoader(context);
        setPlayingId(PlaybackServiceUtil.getCurrentPlayingId());
        setCurrentHashValue(PlaybackServiceUtil.getCurrentHashvalue());
    }

    /**
     * Hook for the row's own song view; returning null leaves the container without a song item
     * view.
     */
    protected View createSongItem(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Called once per newly inflated container, after init.
     */
    protected void onItemCreated(int position, PlayingItemContainer playingItemContainer) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view gets the layout, song item, playing source, background flag and init;
        // a recycled view keeps what it was given when created.
        if (convertView == null) {
            convertView = inflater.inflate(com.zaltatro.common.R.layout.kg_playing_container_layout, parent, false);
            PlayingItemContainer container = (PlayingItemContainer)convertView;
            View contentView = createSongItem(position, convertView, parent);
            if (contentView != null) {
                container.setSongItem(contentView);
            }
            container.setFxPlayingFrom(fxPlayingFrom);
            container.setNeedSetBackground(needSetBackground);
            container.init(delegateFragment, highlighted);
            onItemCreated(position, container);
        }

        // Missing data or a position past its end returns the view without binding, so it may
        // still show an earlier row's content.
        if (getDatas() == null || position >= getDatas().size()) {
            return convertView;
        }
        T item = getItem(position);
        if (item == null) {
            return convertView;
        }
        int i = getItemIndex(position);
        PlayingItemContainer layout = (PlayingItemContainer) convertView;
        // These setters run on every bind because a recycled container may have belonged to
        // another position.
        layout.setHandlePlayingClick(false);
        layout.setCloseAnimation(closeAnimation);
        layout.setPosition(position);
        layout.setRightMenuButtonClickListener(rightMenuClickListener);
        layout.setIconClickListener(iconClickListener);
        layout.setBiSource(biSource);
        onBindExtra(position, convertView, item, i);

        PlayingItemInfo info = wrapItem(item);
        // Only the row reported as playing records playingPosition and itemHash; if row 4 binds as
        // playing, getPlayingPosition returns 4 until another row does.
        if (isPlayingItem(position, convertView, item, i)) {
            playingPosition = position;
            itemHash = PlayingItemHelper.getHash(info);
            bindPlayingItem(position, convertView, info, item);
        } else {
            bindNotPlaying(position, convertView, item, i);
        }
        return convertView;
    }

    /**
     * Fills the playing row's comment count: an empty hash shows 0, a cached hash shows its count
     * at once, a hash already loading leaves the container as it is, and otherwise 0 is shown
     * while a batch request runs.
     */
    protected void loadCommentCount(final PlayingItemContainer container, PlayingItemInfo info, final int position) {
        final String hash = PlayingItemHelper.getHash(info);
        if (TextUtils.isEmpty(hash)) {
            container.setCommentCount(0);
            return;
        }
        if (CommentCountCache.getInstance().contains(hash)) {
            container.setCommentCount(CommentCountCache.getInstance().getCount(hash));
        } else {
            if (loadingComments.get(hash) == null || !loadingComments.get(hash)) {
                container.setCommentCount(0);
            } else {
                return;
            }
            // Starting a new batch cancels the previous one and forgets every loading mark, so the
            // cancelled hashes can be requested again on their next bind.
            if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                commentSubscription.unsubscribe();
                loadingComments.clear();
            }
            loadingComments.put(hash, true);
            // The batch starts at this row, so one request can also fill the cache for up to nine
            // rows after it.
            final String batchHashes = collectHashes(position);
            // The network check runs on the main thread, the cache check and request on an io
            // thread, and the result returns to the main thread where the container is updated.
            commentSubscription = Observable.just("")
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            return DisplayUtils.isNetworkAvailable(KGApplication.getContext()) && com.zaltatro.common.environment.UserPrefs.isNetworkReady();
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<Boolean, Long>() {
                        @Override
                        public Long call(Boolean isNetworkAvailable) {
                            if (TextUtils.isEmpty(hash)) {
                                return 0L;
                            }
                            // Checked again because another request may have filled the cache
                            // since the bind.
                            if (CommentCountCache.getInstance().contains(hash)) {
                                return (long)CommentCountCache.getInstance().getCount(hash);
                            }
                            if (!isNetworkAvailable) {
                                return 0L;
                            }
                            String hashes = batchHashes;
                            if (TextUtils.isEmpty(hashes)) {
                                return 0L;
                            }
                            // Every returned entry is cached, not only this hash; the count for
                            // this hash is then read back from the cache.
                            ArrayList<CommentEntity> list = new CommentCountApi().request(hashes);
                            if (list != null && list.size() > 0) {
                                for (CommentEntity item : list) {
                                    CommentCountCache.getInstance().put(item.hash, (int) item.count);
                                }
                                return (long)CommentCountCache.getInstance().getCount(hash);
                            }
                            return 0L;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long count) {
                            container.setCommentCount(count);
                            loadingComments.remove(hash);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any failure shows 0 and drops the loading mark, so a later bind
                            // retries.
                            container.setCommentCount(0);
                            loadingComments.remove(hash);
                        }
                    });
        }
    }

    /**
     * Builds a comma-separated string of song hashes starting at pos and wrapping past the end,
     * counting at most ten non-null items; items whose hash is empty or excluded still count but
     * add nothing. With items a, b, c and pos 1 the items taken are b, c, a, b, c, a, b, c, a, b,
     * so short lists repeat hashes. Returns null for missing or empty data or pos past the end,
     * and an empty string when every item is null.
     */
    protected String collectHashes(int pos) {
        if (getDatas() == null) {
            return null;
        }
        // Works on a copy, so the scan sees the data as it was when the copy was made.
        ArrayList<T> list = new ArrayList<>(getDatas());
        if (list == null || list.isEmpty()) {
            return null;
        }
        int size = list.size();
        if (size <= pos) {
            return null;
        }
        int counted = 0;
        StringBuilder hashBuilder = new StringBuilder();
        boolean wrapped = false;
        for (int i = pos; i < size; i++) {
            T item = list.get(i);
            if (item == null) {
                // wrap around too, unless a whole pass found only null items
                if (i + 1 == size && (counted > 0 || !wrapped)) {
                    wrapped = true;
                    i = -1;
                }
                continue;
            }
            // Tested before counting, so the loop stops at the eleventh non-null item after
            // exactly ten were taken.
            if (counted >= 10) {
                break;
            }
            counted++;
            String hash = "";
            if (item instanceof KGMusic) {
                hash = ((KGMusic)item).getSongHash();
            } else if (item instanceof KGFileForUI) {
                KGMusic music = ((KGFileForUI)item).getKgMusic();
                if (music != null) {
                    hash = music.getSongHash();
                }
            } else if (item instanceof KGSong) {
                hash = ((KGSong)item).getSongHash();
            }
            // Only non-empty, non-excluded hashes are joined, and the first one gets no leading
            // comma.
            if (!CommentCountCache.getInstance().isExcluded(hash) && !TextUtils.isEmpty(hash)) {
                if (TextUtils.isEmpty(hashBuilder)) {
                    hashBuilder.append(hash);
                } else {
                    hashBuilder.append(",");
                    hashBuilder.append(hash);
                }
            }
            // wrap around to the start of the list
            if (i + 1 == size) {
                i = -1;
            }
        }

        return hashBuilder.toString();
    }

    @Override
    public int[] getSelectedIds() {
        return new int[0];
    }

    @Override
    public void setPlaybackListener(AnimationCallback listener) {

    }

    public void setBiSource(String biSource) {
        this.biSource = biSource;
    }

    @Override
    public void setCurrentHashValue(String hash) {
        currentHashValue = hash;
    }

    @Override
    public void setPlayingId(long playingId) {
        this.playingId = playingId;
    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getPlayingPosition() {
        return playingPosition;
    }

    @Override
    public void setFxPlayingFrom(String playingFrom) {
        this.fxPlayingFrom = playingFrom;
    }

    public void onRefresh() {

    }

    /**
     * Clears the shared cover loader's state; the adapter keeps the same loader afterwards.
     */
    public void releaseItemHelper() {
        if (itemHelper != null) {
            itemHelper.clearState();
        }
    }

    @Override
    public void onRelease() {

    }

    /** The ids of the rows, in their order (the adapter's item ids). */
    public long[] getItemIds() {
        // Calls getItemId for each position from 0 to getCount() - 1, so an empty adapter gives an
        // empty array.
        long[] ids = new long[getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = getItemId(i);
        }
        return ids;
    }

    /** The number of songs the list shows. */
    public int getSongCount() {
        return getCount();
    }

    /** Plays the rows' animation, then calls back; a list without one calls back at once. */
    public void playAnimation(AnimationCallback callback) {
        if (callback != null) {
            // The end callback receives null because no animation object exists.
            callback.onAnimationEnd(null);
        }
    }

    /** The list is being edited: the same as its edit mode unless a list keeps its own state. */
    public boolean isEditing() {
        return isEditMode();
    }

    /**
     * Delegates to setEditMode, which here only changes the flag without rebinding rows.
     */
    public void setEditing(boolean editing) {
        setEditMode(editing);
    }
}
