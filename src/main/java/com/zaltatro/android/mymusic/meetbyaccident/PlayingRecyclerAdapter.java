/*
 * Binds songs (type T) into RecyclerView holders whose item view is a shared playing container,
 * showing the playing view and a comment count only on the row a subclass reports as playing.
 * onMakeViewHolder builds and initializes the container for the song type, onBoundViewHolder
 * applies per-bind listeners and hands the choice to the inner PlayingItemHolder, whose
 * bindPlayingItem starts loadCommentCount and the cover load. loadCommentCount sends up to ten
 * hashes gathered by collectHashes in one CommentCountApi request on an io thread, caching every
 * result in CommentCountCache. refreshPlayingHash fetches a value over IPC and rebinds every row.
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
import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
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
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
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

public abstract class PlayingRecyclerAdapter<T> extends BaseRecyclerAdapter<T> implements FeedContract {

    /**
     * Set only by refreshPlayingHash, to the URL returned by AvatarIpcFacade.getAvatarUrl.
     */
    protected String playingHash;
    private View.OnClickListener rightMenuClickListener;
    protected View.OnClickListener iconClickListener;
    /**
     * Set true by refreshPlayingHash just before rebinding and cleared by
     * PlayingItemHolder.bindPlayingItem.
     */
    protected boolean pendingBind;
    public Context context;
    /**
     * True when PLAYING_COMMENT_SWITCH is 0 at construction; the playing row then hides its
     * comment count and no request starts.
     */
    private boolean simpleMode;
    /**
     * Only one comment request is kept; starting another cancels it, so only the latest batch
     * updates a row.
     */
    private Subscription commentSubscription;
    /**
     * Hashes with a request in flight; a true entry stops loadCommentCount from starting another
     * request for that hash.
     */
    private HashMap<String, Boolean> loadingComments;
    public DelegateFragment delegateFragment;
    protected LayoutInflater inflater;
    protected long playingId;
    /**
     * Last position bound as playing, returned by getPlayingPosition; unchanged when no row binds
     * as playing.
     */
    protected int playingPosition;
    protected String itemHash;
    protected String biSource;
    protected PlayingCoverLoader itemHelper;
    protected Map<String, String> cacheMap;

    protected boolean showBackground = true;
    protected boolean closeAnimation;

    protected String currentHashValue = "";
    protected String fxPlayingFrom = "";

    protected PlayingItemInfo wrapItem(T item) {
        return PlayingItemHelper.create(item, item, 0);
    }

    /**
     * Reads the comment switch and the playback service's playing hash and id once; afterwards
     * they change only through setCurrentHashValue and setPlayingId.
     */
    public PlayingRecyclerAdapter(Context context, DelegateFragment delegateFragment) {
        this.context = context;
        this.delegateFragment = delegateFragment;
        simpleMode = ConfigManager.getInstance().getIntValue(AppConstants.PLAYING_COMMENT_SWITCH) == 0;
        loadingComments = new HashMap<>();
        cacheMap = new HashMap<>();
        inflater = LayoutInflater.from(context);
        itemHelper = new PlayingCoverLoader(context);
        setCurrentHashValue(PlaybackServiceUtil.getPlayingHashvalue());
        setPlayingId(PlaybackServiceUtil.getCurrentPlayingId());
    }

    /** The list is in its edit (multi-select) mode: rows show their check boxes, not their actions. */
    private boolean editMode;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Rebinds every row at once, so each switches between its edit and normal look without waiting
     * for a scroll.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setRightMenuClickListener(View.OnClickListener rightMenuClickListener) {
        this.rightMenuClickListener = rightMenuClickListener;
    }

    public void setIconClickListener(View.OnClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SONG) {
            PlayingItemContainer container = inflatePlayingContainer(parent);
            View contentView = createSongItem(parent, viewType);
            if (contentView != null) {
                container.setSongItem(contentView);
            }
            container.init(delegateFragment, false);
            container.setBiSource(biSource);
            container.setFxPlayingFrom(fxPlayingFrom);
            // onBoundViewHolder casts song holders to PlayingItemHolder, so a subclass must return
            // that type here.
            return createPlayingHolder(container, viewType);
        }

        // Reached only when a subclass's getItemType returns a type other than TYPE_SONG.
        return createOtherHolder(parent, viewType);
    }

    protected PlayingItemContainer inflatePlayingContainer(ViewGroup parent) {
        return (PlayingItemContainer) inflater.inflate(com.zaltatro.common.R.layout.kg_playing_container_layout, parent, false);
    }

    /**
     * Returning null leaves the container without a song item view.
     */
    protected View createSongItem(ViewGroup parent, int viewType) {
        return null;
    }

    protected KGRecyclerView.ViewHolder createPlayingHolder(PlayingItemContainer container, int ViewType) {
        return null;
    }

    protected KGRecyclerView.ViewHolder createOtherHolder(ViewGroup parent, int viewType) {
            return null;
    }

    /**
     * The view type of every song row; getItemType returns it for all positions unless a subclass
     * overrides it.
     */
    static final int TYPE_SONG = 300;

    @Override
    public int getItemType(int position) {
        return TYPE_SONG;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        T item = getItem(position);
        if (getItemType(position) == TYPE_SONG) {
            PlayingItemHolder playingHolder = (PlayingItemHolder) holder;
            int index = getItemIndex(position);
            PlayingItemContainer container = (PlayingItemContainer) holder.itemView;
            container.setHandlePlayingClick(false);
            container.setCloseAnimation(closeAnimation);
            container.setPosition(position);
            container.setRightMenuButtonClickListener(rightMenuClickListener);
            container.setIconClickListener(iconClickListener);
            // Called for every song row, playing or not, before the item is wrapped and tested.
            playingHolder.bindPlaceholder(position, container, item, index);
            PlayingItemInfo info = wrapItem(item);
            if (isPlayingItem(position, container, holder, item, index)) {
                itemHash = PlayingItemHelper.getHash(info);
                playingPosition = position;
                playingHolder.bindPlayingItem(position, container, info, item);
            } else {
                playingHolder.bindNotPlaying(position, container, item, index);
            }
        } else {
            bindOtherHolder(holder, position);
        }
    }

    protected int getItemIndex(int pos) {
        return 0;
    }

    /**
     * The default says no row is playing, so every song row takes bindNotPlaying unless a subclass
     * overrides it.
     */
    protected boolean isPlayingItem(int position, View container, KGRecyclerView.ViewHolder holder, T item, int index) {
        return false;
    }

    protected void bindOtherHolder(KGRecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onRelease() {

    }

    /**
     * Loads the avatar URL over IPC on an io thread, then on the main thread stores it in
     * playingHash, marks pendingBind and rebinds every row.
     */
    public void refreshPlayingHash() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return AvatarIpcFacade.getAvatarUrl();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String url) {
                        pendingBind = true;
                        playingHash = url;
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Fills the playing row's comment count: an empty hash shows 0, a cached hash shows its count,
     * a hash already loading leaves the container as it is, and otherwise 0 is shown while a batch
     * request runs.
     */
    protected void loadCommentCount(final PlayingItemContainer container, PlayingItemInfo adapter, final int position, final Object item) {
        final String hash = PlayingItemHelper.getHash(adapter);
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
            // Cancelling the previous batch also clears every loading mark, so those hashes can be
            // requested again on their next bind.
            if (commentSubscription != null && !commentSubscription.isUnsubscribed()) {
                commentSubscription.unsubscribe();
                loadingComments.clear();
            }
            loadingComments.put(hash, true);
            // Collected on the calling thread before the pipeline starts, beginning at this row so
            // the following rows' counts arrive in the same request.
            final String batchHashes = collectHashes(position);
            // The network check runs on the main thread, the cache check and request on an io
            // thread, and the result returns to the main thread where the container is touched.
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
                            // Checked again because an earlier batch may have cached this hash
                            // between the bind and this step.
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
                            // Every returned count is cached, then the value for this hash is read
                            // back from the cache.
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
                            // A failure shows 0 and drops the loading mark, so a later bind
                            // retries.
                            container.setCommentCount(0);
                            loadingComments.remove(hash);
                        }
                    });
        }
    }

    /**
     * Returns a comma-separated string of hashes of up to ten non-null items, starting at pos and
     * wrapping past the end, repeating items when fewer exist; empty or excluded hashes count but
     * add nothing. With [a, b] and pos 0 the result lists a and b alternately, five times each.
     * Returns null for missing or empty data or pos beyond the end.
     */
    protected String collectHashes(int pos) {
        ArrayList<T> list = getDatas();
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
            // A null at the end wraps only while some item has been counted or no wrap has
            // happened yet, so an all-null list stops after its second pass and yields an empty
            // string.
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
    public void setPlaybackListener(AnimationCallback listener) {

    }

    @Override
    public int[] getSelectedIds() {
        return new int[0];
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

    /**
     * An inner class, so it reads the adapter's simpleMode, itemHelper and pendingBind and calls
     * its loadCommentCount directly.
     */
    public class PlayingItemHolder extends KGRecyclerView.ViewHolder {

        public PlayingItemHolder(PlayingItemContainer container) {
            super(container);
            // Hides the view with id fh when the layout has one; layouts without it are left as
            // they are.
            View view = itemView.findViewById(com.zaltatro.android.remix.R.id.fh);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Empty hook called on every song bind before the playing test.
         */
        public void bindPlaceholder(int position, View container, T item, int index) {

        }

        /**
         * Hides the playing view on rows that are not playing.
         */
        public void bindNotPlaying(int position, View container, T item, int index) {
            PlayingItemContainer pContainer = (PlayingItemContainer) container;
            pContainer.hidePlayingItem();
        }

        /**
         * Always shows the playing view and clears pendingBind, but a null info skips filling the
         * item, the comment count and the cover.
         */
        public void bindPlayingItem(int position, View container, PlayingItemInfo info, T raw) {
            PlayingItemContainer pContainer = (PlayingItemContainer) container;
            pContainer.showPlayingItem();
            if (info != null) {
                pContainer.bindItem(position, info, raw);
                if (simpleMode) {
                    pContainer.hideCommentCount();
                } else {
                    loadCommentCount(pContainer, info, position, raw);
                }
                bindMusicInfo(position, container, info, raw);
            }
            pendingBind = false;
        }

        /**
         * Converts the wrapped item to a KGMusic and lets the adapter's shared cover loader fill
         * this container; a null info does nothing.
         */
        protected void bindMusicInfo(int position, View container, PlayingItemInfo info, T raw) {
            PlayingItemContainer pContainer = (PlayingItemContainer) container;
            if (info == null) {
                return;
            }
            KGMusic currentPlayableItem = PlayingItemHelper.toKGMusic(info);
            itemHelper.loadCover(currentPlayableItem, pContainer, position);
        }
    }
}
