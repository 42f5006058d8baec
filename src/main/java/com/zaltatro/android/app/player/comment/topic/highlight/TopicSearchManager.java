/*
 * Loads the data for the topic-search screen. Each public load or search method runs one request
 * or database query on the RxJava io scheduler, converts the outcome, and delivers it on the
 * Android main thread to a DataCallback. The singleton keeps each callback in pendingCallbacks
 * until delivery, while the subscriber reaches it only through a WeakReference and removes it
 * after calling it. Keyword suggestions are highlighted case-insensitively in the skin's headline
 * color and cached per keyword in spanCache until clearCache. The current keyword is stored for
 * getKeyword, and setKeyword also broadcasts it on the default EventBus.
 */
package com.zaltatro.android.app.player.comment.topic.highlight;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.base.exception.FanxingException;
import com.zaltatro.android.app.player.comment.topic.model.MvResultAdapter;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mv.list.MvListProvider;
import com.zaltatro.android.mymusic.playlist.mv.protocol.RecommendedMvRequest;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.search.protocol.MvRequestFactory;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.framework.common.utils.DataCallback;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.base.AlbumSearchRequest;
import com.zaltatro.framework.netmusic.protocol.base.ClassificationRequest;
import com.zaltatro.framework.netmusic.search.protocol.SearchRequest;
import com.zaltatro.framework.netmusic.protocol.request.SearchSuggestProtocol;
import com.zaltatro.framework.netmusic.entity.ClassificationPage;
import com.zaltatro.framework.netmusic.entity.MusicResponse;
import com.zaltatro.framework.netmusic.entity.MvPage;
import com.zaltatro.framework.netmusic.entity.SingerDetail;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.netmusic.entity.TagGroup;
import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import com.zaltatro.android.app.fanxing.common.exception.DataException;
import com.zaltatro.android.app.player.comment.topic.model.TopicListResult;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.app.player.comment.topic.model.TopicStatus;
import com.zaltatro.android.app.topic.protocol.TopicSearchProtocol;
import com.zaltatro.common.utils.CollectionUtils;


public class TopicSearchManager
{
    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance.
     */
    private static volatile TopicSearchManager instance;
    /**
     * Holds the last keyword given to setKeyword or search; it is read back only through
     * getKeyword.
     */
    private String keyword;
    /**
     * Maps a raw suggestion keyword to its highlighted suggestion list. io threads read and write
     * it, and clearCache clears it, always under the map's own monitor. Keys are case-sensitive
     * while matching is not, so "Pop" and "pop" are cached separately.
     */
    private HashMap<String, ArrayList<CharSequence>> spanCache;
    /**
     * Holds a strong reference to each callback while its work runs. This keeps the WeakReference
     * handed to the subscriber from being cleared before delivery, and the entry is removed right
     * after the callback is invoked.
     */
    private Set<DataCallback> pendingCallbacks;

    /**
     * Carries one suggestion lookup or one topic search back to the main thread. result stays
     * null on a cache hit. A topic search fills the hot topics (topics), the topics of the song
     * (songTopics), their counts and the titles of the two sections.
     */
    public static class SearchResult
    {
        private TagGroup result;
        /**
         * Holds either the cached list for the keyword or the list just built by buildHighlights.
         * It stays null when the request returned nothing usable.
         */
        private ArrayList<CharSequence> highlights;
        public ArrayList<TopicStatus> topics;
        public ArrayList<TopicStatus> songTopics;
        /**
         * toSearchResult never sets this field. handleError fills it only on a throwaway
         * SearchResult, to pass the exception on.
         */
        public Exception error;

        /**
         * In toSearchResult, totalCount and songTotal are copied from the response's getPageNum
         * and getPageSize, and headerText and songTitle from getTitle and getCursor.
         */
        public int totalCount;
        public int songTotal;
        public String headerText;

        public String songTitle;
    }

    private TopicSearchManager()
    {
        this.pendingCallbacks = new HashSet<DataCallback>();
        this.spanCache = new HashMap<String, ArrayList<CharSequence>>();
        this.keyword = null;
    }

    public static TopicSearchManager getInstance()
    {
        // The first null check avoids taking the class lock on each call once the instance exists.
        // The second check, inside the lock, stops two threads that both saw null from creating
        // two instances.
        if (TopicSearchManager.instance == null)
        {
            Class<TopicSearchManager> lock;
            lock = TopicSearchManager.class;
            synchronized (lock)
            {
                if (TopicSearchManager.instance == null)
                {
                    TopicSearchManager.instance = new TopicSearchManager();
                }
            }
        }
        return TopicSearchManager.instance;
    }

    public void clearCache()
    {
        // Locks the same map object that the suggestion workers lock, so clearing cannot
        // interleave with their get or put.
        synchronized (spanCache)
        {
            spanCache.clear();
        }
    }

    /**
     * Colors length characters from each start index with the skin's headline color and returns a
     * new SpannableStringBuilder. For "Pop and pop", length 3 and starts [0, 8], both "Pop" and
     * "pop" are colored. With empty text or no starts it returns a plain SpannableString, using ""
     * for null text.
     */
    public Spanned highlight(final String text, final int length, final ArrayList<Integer> starts)
    {
        if (!TextUtils.isEmpty(text) && starts != null && starts.size() >= 1)
        {
            final SpannableStringBuilder builder = new SpannableStringBuilder(text);
            for (final Integer start : starts)
            {
                // A start is kept only if the whole span fits. In a 5-character text with length
                // 3, start 2 is colored (2 to 5), but start 3 is skipped because 6 > 5.
                if (start != null && start <= text.length() && start + length <= text.length())
                {
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge
                    // of a span is not colored. The color is read from SkinManager2 for each span,
                    // so it follows the skin active at call time.
                    builder.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), (int)start, start + length, 33);
                }
            }
            return builder;
        }
        return new SpannableString(text == null ? "" : text);
    }

    /**
     * Finds non-overlapping occurrences without regard to case: both strings are lowercased, and
     * scanning resumes after each match. "Love love" with "LOVE" gives [0, 5], and "aaa" with "aa"
     * gives only [0]. Returns null for empty input and an empty list when nothing matches.
     */
    private ArrayList<Integer> findMatchIndices(final String text, final String key)
    {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key))
        {
            return null;
        }
        final String lowerText = text.toLowerCase();
        final String lowerKey = key.toLowerCase();
        final ArrayList<Integer> list = new ArrayList<Integer>();
        int from = 0;
        do
        {
            final int index = lowerText.indexOf(lowerKey, from);
            if (index == -1)
            {
                return list;
            }
            list.add(index);
            from = index + lowerKey.length();
        }
        while (from <= lowerText.length());
        return list;
    }

    /**
     * Builds one highlighted entry for each non-empty candidate, in order. Empty candidates are
     * skipped, so the result can be shorter than the array. Returns null for a null or zero-length
     * array. keyword.length() sets the span length, so keyword must be non-null here.
     */
    public ArrayList<CharSequence> buildHighlights(final String keyword, final String[] candidates)
    {
        ArrayList<CharSequence> list = null;
        if (candidates != null)
        {
            final int length = candidates.length;
            if (length > 0)
            {
                list = new ArrayList<CharSequence>();
                for (int i = 0; i < length; ++i)
                {
                    if (!TextUtils.isEmpty(candidates[i]))
                    {
                        list.add(this.highlight(candidates[i], keyword.length(), this.findMatchIndices(candidates[i], keyword)));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Looks up suggestions for a keyword and delivers them highlighted. A null callback does
     * nothing, and an empty keyword returns at once without the callback ever being called or
     * stored.
     */
    public void loadSuggestions(final String keyword, final DataCallback<ArrayList<CharSequence>, Exception> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        if (!TextUtils.isEmpty(keyword))
        {
            this.pendingCallbacks.add(dataCallback);
            // The subscriber reaches the callback only through this WeakReference. The strong
            // entry added to pendingCallbacks just above keeps the callback reachable until
            // showSearchResult removes it.
            final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
            // just(null) starts a one-item chain, so the work in map runs on the io scheduler
            // while delivery happens on the main thread.
            Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, SearchResult>() {
                @Override
                public SearchResult call(final Object input) {
                    return searchSuggestions(input);
                }

                public SearchResult searchSuggestions(final Object input) {
                    final SearchResult searchResult = new SearchResult();
                    ArrayList<CharSequence> cached = null;
                    // A cached list for the exact same keyword string skips SearchSuggestProtocol
                    // entirely.
                    if (!TextUtils.isEmpty(keyword)) {
                        synchronized (TopicSearchManager.this.spanCache) {
                            cached = TopicSearchManager.this.spanCache.get(keyword);
                        }
                    }
                    if (cached != null) {
                        searchResult.highlights = cached;
                    }
                    else {
                        // The network request runs on the io thread with the lock released, so
                        // other lookups and clearCache are not blocked while it waits.
                        final TagGroup suggestions = new SearchSuggestProtocol().request(keyword);
                        if (suggestions != null) {
                            searchResult.result = suggestions;
                            searchResult.highlights = TopicSearchManager.this.buildHighlights(keyword, suggestions.getTags());
                            // Only a non-null list is cached. If buildHighlights returns null
                            // because getTags is null or empty, the next call for that keyword
                            // requests again.
                            if (!TextUtils.isEmpty(keyword) && searchResult.highlights != null) {
                                synchronized (TopicSearchManager.this.spanCache) {
                                    TopicSearchManager.this.spanCache.put(keyword, searchResult.highlights);
                                }
                            }
                        }
                    }
                    return searchResult;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SearchResult>() {
                @Override
                public void call(final SearchResult searchResult) {
                    showSearchResult(searchResult);
                }

                public void showSearchResult(final SearchResult searchResult) {
                    final DataCallback dataCallback = weakReference.get();
                    if (dataCallback != null) {
                        // A non-null list counts as success, whether it came from the cache or the
                        // request. When the request returned a TagGroup but no list was built, a
                        // size of one still reaches onSuccess and other sizes end in a
                        // SplashException. No response at all ends in a FanxingException.
                        if (searchResult.highlights != null) {
                            dataCallback.onSuccess((Object)searchResult.highlights);
                        }
                        else if (searchResult.result != null) {
                            if (searchResult.result.getSize() == 1) {
                                dataCallback.onSuccess((Object)searchResult.highlights);
                            }
                            else {
                                dataCallback.onError(new SplashException(""));
                            }
                        }
                        else {
                            dataCallback.onError(new FanxingException(""));
                        }
                        TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                    }
                }
            });
        }
    }

    /**
     * Reads the songs of a local playlist found by the name resource R.string.b1h and type 2,
     * limited to a fixed folder string. The work runs on an io thread and the list arrives on the
     * main thread. A missing playlist or an empty folder yields an empty list, not an error.
     */
    public void loadDynamicSongs(final DataCallback<List<KGMusic>, Void> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, List<KGMusic>>() {
            @Override
            public List<KGMusic> call(final Object input) {
                return fetchDynamicSongs(input);
            }

            public List<KGMusic> fetchDynamicSongs(final Object input) {
                final Playlist playlistByName = KGPlayListDao.getPlaylistByName(KGApplication.getContext().getString(R.string.b1h), 2);
                if (playlistByName == null) {
                    return new ArrayList<KGMusic>();
                }
                final ArrayList<KGMusic> list = new ArrayList<KGMusic>();
                final List<CloudMusicItem> songsByFolder = PlaylistSongDao.getSongsByListId(playlistByName.getListId(), "\u52a8\u6001/\u53d1\u5e03");
                if (songsByFolder != null && songsByFolder.size() > 0) {
                    final Iterator<CloudMusicItem> iterator = songsByFolder.iterator();
                    while (iterator.hasNext()) {
                        final CloudMusicItem cloudMusicItem = iterator.next();
                        // Null items are skipped, so the list can be shorter than the folder's
                        // entry count.
                        if (cloudMusicItem != null) {
                            list.add(cloudMusicItem.getKGMusic());
                        }
                    }
                    return (List<KGMusic>)list;
                }
                return new ArrayList<KGMusic>();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<KGMusic>>() {
            @Override
            public void call(final List<KGMusic> list) {
                showDynamicSongs(list);
            }

            public void showDynamicSongs(final List<KGMusic> list) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    dataCallback.onSuccess((Object)list);
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    /**
     * Builds the recently played list: play records from DownloadCacheDao, newest first, resolved
     * to KGMusic entries by song id. Missing or empty records yield an empty list.
     */
    public void loadRecentSongs(final DataCallback<List<KGMusic>, Void> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, List<KGMusic>>() {
            @Override
            public List<KGMusic> call(final Object input) {
                return fetchRecentSongs(input);
            }

            public List<KGMusic> fetchRecentSongs(final Object input) {
                final List<PlayRecord> allEntries = DownloadCacheDao.queryAll();
                if (allEntries != null && allEntries.size() > 0) {
                    // 按更新时间倒序
                    Collections.sort(allEntries, new Comparator<PlayRecord>() {
                        @Override
                        public int compare(final PlayRecord first, final PlayRecord second) {
                            // Comparing the sign of the long difference avoids truncating it to an
                            // int. A positive diff means first was played later, so first sorts
                            // ahead: play times 300, 100, 200 become 300, 200, 100.
                            final long diff = first.getPlayTime() - second.getPlayTime();
                            if (diff > 0L) {
                                return -1;
                            }
                            if (diff < 0L) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    final ArrayList<Long> songIds = new ArrayList<Long>();
                    final Iterator<PlayRecord> iterator = allEntries.iterator();
                    while (iterator.hasNext()) {
                        final PlayRecord downloadCacheEntry = iterator.next();
                        if (downloadCacheEntry != null) {
                            final long songId = downloadCacheEntry.getSongId();
                            // Records without a positive song id cannot be looked up, so they are
                            // dropped before the query.
                            if (songId <= 0L) {
                                continue;
                            }
                            songIds.add(songId);
                        }
                    }
                    Map<Long, KGMusic> musicById = null;
                    // The database is queried only when at least one id remains; otherwise
                    // musicById stays null and the result is empty.
                    if (songIds.size() > 0) {
                        final long[] ids = new long[songIds.size()];
                        for (int size = songIds.size(), i = 0; i < size; ++i) {
                            ids[i] = songIds.get(i);
                        }
                        musicById = KGMusicDao.getKGMusicByIds(ids);
                    }
                    final ArrayList<KGMusic> songs = new ArrayList<KGMusic>();
                    if (musicById != null) {
                        // Iterating songIds rather than the map keeps the play-time order. Ids the
                        // database did not return are skipped, and an id recorded twice appears
                        // twice when it was found.
                        for (final Long id : songIds) {
                            if (id != null) {
                                final KGMusic kgMusic = musicById.get(id);
                                if (kgMusic == null) {
                                    continue;
                                }
                                songs.add(kgMusic);
                            }
                        }
                    }
                    return (List<KGMusic>)songs;
                }
                return new ArrayList<KGMusic>();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<KGMusic>>() {
            @Override
            public void call(final List<KGMusic> list) {
                showRecentSongs(list);
            }

            public void showRecentSongs(final List<KGMusic> list) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    dataCallback.onSuccess((Object)list);
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    /**
     * Fetches recommended MVs, passing 100 to RecommendedMvRequest. Whatever list comes back goes
     * straight to onSuccess; there is no error branch.
     */
    public void loadRecommendedMvs(final DataCallback<ArrayList<MV>, Void> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, List<MV>>() {
            @Override
            public List<MV> call(final Object input) {
                return fetchRecommendedMvs(input);
            }

            public List<MV> fetchRecommendedMvs(final Object input) {
                return RecommendedMvRequest.getRecommendedMvs(100);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MV>>() {
            @Override
            public void call(final List<MV> list) {
                showRecommendedMvs(list);
            }

            public void showRecommendedMvs(final List<MV> list) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    dataCallback.onSuccess((Object)list);
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    /**
     * Searches MVs for keyword with the user id from UserPrefs.getValidUserId. The returned list
     * goes straight to onSuccess.
     */
    public void loadMvsForKeyword(final String keyword, final DataCallback<ArrayList<MV>, Void> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, List<MV>>() {
            @Override
            public List<MV> call(final Object input) {
                return fetchMvsForKeyword(input);
            }

            public List<MV> fetchMvsForKeyword(final Object input) {
                return MvListProvider.searchMvs(UserPrefs.getValidUserId(), keyword);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MV>>() {
            @Override
            public void call(final List<MV> list) {
                showMvsForKeyword(list);
            }

            public void showMvsForKeyword(final List<MV> list) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    dataCallback.onSuccess((Object)list);
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    /**
     * Requests one page of classification results for keyword. enabled is forwarded to
     * ClassificationRequest.setEnabled before the request is sent.
     */
    public void loadClassificationBills(final String keyword, final int page, final boolean enabled, final DataCallback<ArrayList<AlbumSong>, Exception> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, ClassificationPage>() {
            @Override
            public ClassificationPage call(final Object input) {
                return fetchClassificationBills(input);
            }

            public ClassificationPage fetchClassificationBills(final Object input) {
                final ClassificationRequest classificationRequest = new ClassificationRequest(KGApplication.getContext());
                classificationRequest.setEnabled(enabled);
                return classificationRequest.request(keyword, page, "");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ClassificationPage>() {
            @Override
            public void call(final ClassificationPage classificationPage) {
                showClassificationBills(classificationPage);
            }

            public void showClassificationBills(final ClassificationPage classificationPage) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    // The network loaders share one outcome pattern. A null page ends in a
                    // FanxingException, a page that reports failure ends in a SplashException, and
                    // only a successful page delivers getCategories.
                    if (classificationPage != null) {
                        if (classificationPage.isSuccess()) {
                            dataCallback.onSuccess((Object)classificationPage.getCategories());
                        }
                        else {
                            dataCallback.onError(new SplashException(""));
                        }
                    }
                    else {
                        dataCallback.onError(new FanxingException(""));
                    }
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    /**
     * Loads playlists from KGPlayListDao, drops the ones filtered out below, and groups the rest
     * behind header entries before delivery.
     */
    public void loadFilteredPlaylists(final DataCallback<ArrayList<Playlist>, Exception> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<Playlist>>() {
            @Override
            public ArrayList<Playlist> call(final Object input) {
                return filterPlaylists(input);
            }

            public ArrayList<Playlist> filterPlaylists(final Object input) {
                final ArrayList<Playlist> playlists = KGPlayListDao.getPlaylists(2, true);
                // Iterator.remove lets entries be dropped while walking the list, without a
                // ConcurrentModificationException.
                final Iterator<Playlist> iterator = playlists.iterator();
                while (iterator.hasNext()) {
                    final Playlist playlist = iterator.next();
                    // The filter rules apply in order. Pinned playlists go first, then any with
                    // shareStatus above 0. Of the rest, list type 0 goes when pubType is above 0
                    // and pubStatus is not 1, and any other list type goes when its source is 2.
                    // For example, a type 0 playlist with pubType 1 and pubStatus 1 stays.
                    if (playlist.isPinned()) {
                        iterator.remove();
                    }
                    else if (playlist.getShareStatus() > 0) {
                        iterator.remove();
                    }
                    else if (playlist.getListType() == 0) {
                        if (playlist.getPubType() > 0 && playlist.getPubStatus() != 1) {
                            iterator.remove();
                        }
                    }
                    else {
                        if (playlist.getSource() != 2) {
                            continue;
                        }
                        iterator.remove();
                    }
                }
                return TopicSearchManager.this.addGroupHeaders(playlists);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<Playlist>>() {
            @Override
            public void call(final ArrayList<Playlist> list) {
                showFilteredPlaylists(list);
            }

            public void showFilteredPlaylists(final ArrayList<Playlist> list) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    if (list != null) {
                        // Headers are added only to non-empty groups, so the list is non-empty
                        // only if some playlist survived the filter. An empty result is reported
                        // as a SplashException.
                        if (list.size() > 0) {
                            dataCallback.onSuccess((Object)list);
                        }
                        else {
                            dataCallback.onError(new SplashException(""));
                        }
                    }
                    else {
                        dataCallback.onError(new FanxingException(""));
                    }
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    // 按列表类型分成两组，每组前插入一个负数 id 的占位歌单作为分组头
    private ArrayList<Playlist> addGroupHeaders(final ArrayList<Playlist> list) {
        final ArrayList<Playlist> firstGroup = new ArrayList<Playlist>();
        final ArrayList<Playlist> secondGroup = new ArrayList<Playlist>();
        if (list != null) {
            for (final Playlist playlist : list) {
                if (playlist.getListType() == 0) {
                    firstGroup.add(playlist);
                }
                else {
                    secondGroup.add(playlist);
                }
            }
        }
        // Example: three type-0 playlists and two others become [header -1 (count 3), the three,
        // header -2 (count 2), the two]. List type -1 marks header rows, and songCount holds the
        // group size.
        if (firstGroup.size() > 0) {
            final Playlist header = new Playlist();
            header.setListId(-1);
            header.setListType(-1);
            header.setSongCount(firstGroup.size());
            firstGroup.add(0, header);
        }
        if (secondGroup.size() > 0) {
            final Playlist header = new Playlist();
            header.setListId(-2);
            header.setListType(-1);
            header.setSongCount(secondGroup.size());
            secondGroup.add(0, header);
        }
        // The input list is cleared and refilled, so the caller gets back the same object in the
        // new order.
        list.clear();
        list.addAll(firstGroup);
        list.addAll(secondGroup);
        return list;
    }

    /**
     * Searches albums for keyword and page through AlbumSearchRequest. It delivers getAlbums of a
     * successful SingerDetail, with the same null and failure errors as the other network loaders.
     */
    public void loadSingerAlbums(final String keyword, final int page, final DataCallback<ArrayList<SingerAlbum>, Exception> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, SingerDetail>() {
            @Override
            public SingerDetail call(final Object input) {
                return searchSingerAlbums(input);
            }

            public SingerDetail searchSingerAlbums(final Object input) {
                return new AlbumSearchRequest(KGApplication.getContext()).search(keyword, page, "", false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SingerDetail>() {
            @Override
            public void call(final SingerDetail singerDetail) {
                showSingerAlbums(singerDetail);
            }

            public void showSingerAlbums(final SingerDetail singerDetail) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    if (singerDetail != null) {
                        if (singerDetail.isSuccess()) {
                            dataCallback.onSuccess((Object)singerDetail.getAlbums());
                        }
                        else {
                            dataCallback.onError(new SplashException(""));
                        }
                    }
                    else {
                        dataCallback.onError(new FanxingException(""));
                    }
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    /**
     * Searches songs for keyword and page through the static SearchRequest.searchSongs. It
     * delivers the song groups of a successful response, with a FanxingException for null and a
     * SplashException for failure.
     */
    public void loadSongList(final String keyword, final int page, final DataCallback<ArrayList<SongGroup>, Exception> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, MusicResponse>() {
            @Override
            public MusicResponse call(final Object input) {
                return fetchSongGroups(input);
            }

            public MusicResponse fetchSongGroups(final Object input) {
                new SearchRequest();
                return SearchRequest.searchSongs(keyword, page, "", true, false, "");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MusicResponse>() {
            @Override
            public void call(final MusicResponse musicResponse) {
                showSongList(musicResponse);
            }

            public void showSongList(final MusicResponse musicResponse) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    if (musicResponse != null) {
                        if (musicResponse.isSuccess()) {
                            dataCallback.onSuccess((Object)musicResponse.getSongGroups());
                        }
                        else {
                            dataCallback.onError(new SplashException(""));
                        }
                    }
                    else {
                        dataCallback.onError(new FanxingException(""));
                    }
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    /**
     * Searches MVs for keyword and page through MvRequestFactory with fixed arguments "/MV", 0 and
     * a fixed category string. It delivers getMvs of a successful page.
     */
    public void loadSearchMvs(final String keyword, final int page, final DataCallback<ArrayList<MV>, Exception> dataCallback)
    {
        if (dataCallback == null)
        {
            return;
        }
        this.pendingCallbacks.add(dataCallback);
        final WeakReference<DataCallback> weakReference = new WeakReference<DataCallback>(dataCallback);
        Observable.just((Object)null).subscribeOn(Schedulers.io()).map(new Func1<Object, MvPage>() {
            @Override
            public MvPage call(final Object input) {
                return fetchSearchMvs(input);
            }

            public MvPage fetchSearchMvs(final Object input) {
                return MvRequestFactory.create(keyword, page, "/MV", 0, "\u5168\u90e8");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MvPage>() {
            @Override
            public void call(final MvPage mvPage) {
                showSearchMvs(mvPage);
            }

            public void showSearchMvs(final MvPage mvPage) {
                final DataCallback dataCallback = weakReference.get();
                if (dataCallback != null) {
                    if (mvPage != null) {
                        if (mvPage.isSuccess()) {
                            dataCallback.onSuccess((Object)mvPage.getMvs());
                        }
                        else {
                            dataCallback.onError(new SplashException(""));
                        }
                    }
                    else {
                        dataCallback.onError(new FanxingException(""));
                    }
                    TopicSearchManager.this.pendingCallbacks.remove((Object)dataCallback);
                }
            }
        });
    }

    /**
     * Stores the keyword and posts it wrapped in MvResultAdapter on the default EventBus, so
     * subscribers hear of each change. search writes the field without posting.
     */
    public void setKeyword(final String keyword)
    {
        this.keyword = keyword;
        EventBus.getDefault().post((Object)new MvResultAdapter(keyword));
    }

    public String getKeyword()
    {
        return this.keyword;
    }


    /**
     * Runs one page of a topic search through TopicSearchProtocol; the player-page variant asks
     * for 10 items and other callers for 20. The keyword is stored before the callback check, so
     * it changes even when callback is null. Results reach handleResult on the main thread, and
     * failures reach handleError.
     */
    public void search(boolean isPlayerPageTopic,
                       String fo, long specialId, String sourcePlaylistType,
                       String searchKey,
                       int page, DataCallback<SearchResult, Exception> callback) {

        this.keyword = searchKey;
        if (callback == null) {
            return;
        }
        pendingCallbacks.add(callback);
        final WeakReference<DataCallback<SearchResult, Exception>> callbackRef = new WeakReference(callback);
        TopicSearchProtocol.getSearchResult(isPlayerPageTopic,
                fo, specialId, sourcePlaylistType, searchKey, page,
                (isPlayerPageTopic ? 10 : 20))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, SearchResult>() {
                    @Override
                    public SearchResult call(Object o) {
                        // The cast expects the protocol to emit a TopicListResult. Any other
                        // object throws a ClassCastException here, which RxJava sends to the error
                        // subscriber and so to handleError.
                        return toSearchResult((TopicListResult) o);
                    }

                    // Song topics are wrapped with state 4 and hot topics with state 2. Both lists are
                    // always created, so they are empty, never null, when the response has none.
                    public SearchResult toSearchResult(TopicListResult listResult) {
                        SearchResult searchResult = new SearchResult();
                        searchResult.songTopics = new ArrayList<TopicStatus>();
                        searchResult.topics = new ArrayList<TopicStatus>();
                        searchResult.totalCount = listResult.getPageNum();
                        searchResult.songTotal = listResult.getPageSize();
                        searchResult.headerText = listResult.getTitle();
                        searchResult.songTitle = listResult.getCursor();

                        // A missing or empty item list leaves songTopics empty, and the same holds
                        // for favorites and topics.
                        if (CollectionUtils.isNotEmpty(listResult.getItems())) {
                            for (TopicRecord record : listResult.getItems()) {
                                searchResult.songTopics.add(new TopicStatus().setState(4).setPayload(record));
                            }
                        }
                        if (CollectionUtils.isNotEmpty(listResult.getFavorites())) {
                            for (TopicRecord record : listResult.getFavorites()) {
                                searchResult.topics.add(new TopicStatus().setState(2).setPayload(record));
                            }
                        }
                        return searchResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchResult>() {
                               @Override
                               public void call(SearchResult searchResult) {
                                   handleResult(searchResult);
                               }

                               public void handleResult(SearchResult searchResult) {
                                   // The callback may already be gone, since only a weak reference
                                   // is kept here. In that case nothing is delivered and the
                                   // pendingCallbacks entry is left as is.
                                   DataCallback<SearchResult, Exception> theCallback = callbackRef.get();
                                   if (null != theCallback) {
                                       // toSearchResult always sets topics and never sets
                                       // error, so its results always take the onSuccess branch.
                                       if (searchResult.topics != null && searchResult.error == null) {
                                           theCallback.onSuccess(searchResult);
                                       } else if (searchResult.error != null) {
                                           theCallback.onError(searchResult.error);
                                       } else {
                                           theCallback.onError(new DataException(""));
                                       }
                                       pendingCallbacks.remove(theCallback);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }

                            public void handleError(Throwable throwable) {
                                DataCallback<SearchResult, Exception> theCallback = callbackRef.get();
                                if (null != theCallback) {
                                    // Any failure, whether from the network or the mapping, is
                                    // reported as a new Exception with the message "error". The
                                    // original throwable is not passed to the callback.
                                    SearchResult model = new SearchResult();
                                    model.error = new Exception("error");
                                    theCallback.onError(model.error);
                                    pendingCallbacks.remove(theCallback);
                                }
                            }
                        }

                );
    }
}
