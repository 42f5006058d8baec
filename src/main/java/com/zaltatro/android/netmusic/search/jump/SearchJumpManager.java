/*
 * Keeps the state of the latest search in one process-wide instance and turns an intercepting
 * search result into a page jump. setSearchState records the presenter, keyword and tab, then
 * posts a SearchResultEvent on the default EventBus carrying a singer id and a competition id
 * taken from the results. jumpToResult first checks that the search screen is alive, current,
 * showing results and still on the same search text, and that neither lock is set. It then picks
 * an opener by the result's type. Several openers write a tracking path into the search fragment's
 * own arguments before starting the target fragment, while the others call navigators, downloaders
 * or the live-room builder directly.
 */
package com.zaltatro.android.netmusic.search.jump;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.event.SearchResultEvent;
import com.zaltatro.android.netmusic.search.presenter.SearchPresenterState;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.SearchTypeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/** 从新搜索结果跳转列表
 */
public class SearchJumpManager {
    /**
     * While true, jumpToResult refuses every jump; it is changed only through setJumpLocked.
     */
    private boolean jumpLocked;
    private SearchPresenterState searchPresenter;
    private String keyword;
    private int tabIndex = 0;
    /**
     * A second lock with the same effect in jumpToResult, set independently, so either lock alone
     * blocks a jump.
     */
    private boolean forceLocked;
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile SearchJumpManager instance;

    private SearchJumpManager() {
        // Starts with an empty presenter, so getSearchPresenter returns non-null before the first
        // setSearchState unless a caller later passes null.
        searchPresenter = new SearchPresenterState();
    }

    public static SearchJumpManager getInstance() {
        if (instance == null) {
            synchronized (SearchJumpManager.class) {
                if (instance == null) {
                    instance = new SearchJumpManager();
                }
            }
        }
        return instance;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setSearchState(SearchPresenterState searchPresenter, String keyword,
                               int tabIndex) {
        this.searchPresenter = searchPresenter;
        this.keyword = keyword;
        this.tabIndex = tabIndex;
        // An event check runs on every state change, reset included, though postResultEvent may
        // post nothing.
        postResultEvent(searchPresenter);
    }

    private void postResultEvent(SearchPresenterState searchPresenter) {
        // Only a song list whose size is exactly 1 leads to an event. Any other size, a null
        // presenter or a null list posts nothing.
        if (searchPresenter != null && searchPresenter.getSongList() != null
                && searchPresenter.getSongList().getSize() == 1) {
            ArrayList<SongInfo3> songList = searchPresenter.getSongList().getEvents();
            if (songList == null || songList.isEmpty()) {
                // An empty list still posts, with -1 for both ids, the same values kept when
                // nothing matches in the scan below.
                EventBus.getDefault().post(new SearchResultEvent(-1, -1L));
            } else {
                int singerId = -1;
                long competitionId = -1L;
                // When several entries match, the last type-4 entry sets the singer id and the
                // last type-14 entry with page items sets the competition id. For example, a
                // type-4 entry with singer id 7 followed by a type-14 entry whose first page item
                // has id 99 posts (7, 99).
                for (SongInfo3 songInfo3 : songList) {
                    if (songInfo3 != null) {
                        if (songInfo3.getType() == 14
                                && songInfo3.getPageItems() != null
                                && !songInfo3.getPageItems().isEmpty()) {
                            competitionId = songInfo3.getPageItems().get(0).getKugouId();
                        }
                        if (songInfo3.getType() == 4) {
                            singerId = songInfo3.getSingerId();
                        }
                    }
                }
                EventBus.getDefault().post(new SearchResultEvent(singerId, competitionId));
            }
        }
    }

    public void setJumpLocked(boolean jumpLocked) {
        this.jumpLocked = jumpLocked;
    }

    public void setForceLocked(boolean forceLocked) {
        this.forceLocked = forceLocked;
    }

    public SearchPresenterState getSearchPresenter() {
        return searchPresenter;
    }

    public boolean isSameSearch(String keywords, int tabIndex) {
        // keywords must be non-null. A stored keyword that is still null simply makes the result
        // false.
        return keywords.equals(keyword)
                && tabIndex == this.tabIndex;
    }

    public void reset() {
        // Goes through setSearchState, so resetting also runs the event check on the fresh
        // presenter.
        setSearchState(new SearchPresenterState(), "", 0);
    }

    public boolean jumpToResult(SearchMainFragment fragment, String keyword,
                                SongInfo3 songInfo, String searchText, boolean forceJump) {
        // Any failed guard returns false without opening anything. The fragment must be alive, and
        // the current fragment must be a SearchMainFragment. The result view must be visible
        // unless forceJump is set, the search text must match, and no lock may be set.
        if (!fragment.isAlive()) {
            return false;
        }
        if (!(fragment.getCurrentFragment() instanceof SearchMainFragment)) {
            return false;
        }
        if (!forceJump && !fragment.isResultViewVisible()) {
            return false;
        }
        // searchText must be non-null. A result that arrives after the user changed the text no
        // longer matches and is ignored.
        if (!searchText.equals(fragment.searchText)) {
            return false;
        }
        if (jumpLocked || forceLocked) {
            return false;
        }
        // The result is true for every type except 6, 7 and 9. That includes unlisted types, which
        // reach default and open nothing.
        boolean closePlayer = true;
        switch (songInfo.getType()) {
            case 1:
                openH5Page(songInfo, fragment, keyword);
                break;
            case 2:
                openPlaylist(songInfo, fragment, keyword);
                break;
            case 3:
                openTag(songInfo, fragment, keyword);
                break;
            case 4:
                openSinger(songInfo, fragment, keyword);
                break;
            case 5:
                openAlbum(songInfo, fragment, keyword);
                break;
            case 6:
            case 7:
            case 9:
                // these types are not intercepted
                closePlayer = false;
                break;
            case 8:
                openMvList(songInfo, fragment, keyword);
                break;
            case 10:
                openPaidSong(songInfo, fragment, keyword);
                break;
            case 11:
                openNavigationUrl(songInfo, fragment, keyword);
                break;
            case 12:
                openLive(songInfo, fragment, keyword);
                break;
            case 13:
                openRanking(songInfo, fragment, keyword);
                break;
            case 17:
                openAudioBook(songInfo, fragment, keyword);
                break;
            default:
                break;

        }
        return closePlayer;
    }

    /**
     * Unlike the other tracking paths, this one is prefixed with the fragment's source path and
     * passed straight to the navigator, not stored in the fragment's arguments.
     */
    private void openAudioBook(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        String custom_identifier = fragment.getSourcePath()
                + "/" + keyword + "/拦截/有声书";
        AudioBookNavigator
                .startAlbumDetailReplaceSource(songInfo.getAlbumId(), songInfo.getAlbumName()
                        , custom_identifier);
    }

    private void openRanking(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("rank_name", songInfo.getRankName());
        bundle.putInt("rank_id", songInfo.getRankId());
        bundle.putInt("depend_type", 7);
        // The path goes into the search fragment's arguments, not the new bundle, and replaces
        // whatever an earlier jump stored there.
        fragment.getArguments().putString("key_custom_identifier", keyword + "/拦截/榜单");
        fragment.startFragment(RankingSongListFragment.class, bundle);
    }

    private void openLive(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        // The result must carry a page item. Its room id and user id select the room, which is
        // entered after the live host fragment has been started.
        ListResponse.PageItem pageItem = songInfo.getPageItem();
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_play_bubble");
        fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        LiveRoomEnterBuilder.obtain().setRoomId(pageItem.getRoomId())
                .setKugouId(pageItem.getKugouId())
                .setSource(Source.KAN_FROM_TING_SEARCH_PLAYING_ANCHOR)
                .setLiveRoomType(LiveRoomType.PC).enter(fragment.getContext());
    }

    private void openPaidSong(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        // Only the result's path varies; every other argument is fixed.
        MusicFeeDispatcher.dispatch(fragment.getContext(),
                1,
                "", -1, false, songInfo.getPath(), "", "");
    }

    private void openNavigationUrl(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        // The hosting activity must be a MediaActivity, or the cast throws.
        NavigationUtils.handleMixesUrl((MediaActivity) fragment.getActivity(), songInfo.getWebUrl(), false, null);
    }

    private void openMvList(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        // A one-element list holding the result's MV id goes to a batch downloader with toasts
        // enabled.
        ArrayList mvList = new ArrayList<>();
        mvList.add(songInfo.getMvId());
        MvBatchDownloader batchDownloader = new MvBatchDownloader(fragment);
        batchDownloader.setShowToast(true);
        batchDownloader.download(mvList, fragment.getSourcePath() + "/拦截/MV", 0, "搜索/MV",
                5);
    }

    private void openAlbum(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        // Special song types are sent to the audiobook album page with the same album id and name.
        if (SearchTypeUtil.isSpecialType(songInfo.getSongType())) {
            openAudioBook(songInfo, fragment, keyword);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("albumid", songInfo.getAlbumId());
            bundle.putString("singer", songInfo.getSingerName());
            bundle.putString("mTitle", songInfo.getAlbumName());
            bundle.putString("mTitleClass", songInfo.getAlbumName());
            bundle.putInt("singerid", songInfo.getSingerId());
            bundle.putString("imageurl", songInfo.getImageUrl());
            fragment.getArguments().putString("key_custom_identifier", keyword + "/拦截");
            fragment.startFragment(AlbumDetailFragment.class, bundle);
        }
    }

    private void openSinger(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        SingerInfo singerInfo = new SingerInfo();
        singerInfo.singerId = songInfo.getId();
        singerInfo.mvCount = songInfo.getMvCount();
        singerInfo.singerName = songInfo.getName();
        singerInfo.songCount = songInfo.getCount();
        singerInfo.albumCount = songInfo.getAlbumCount();
        singerInfo.imgUrl = songInfo.getImageUrl();

        Bundle bundle = new Bundle();
        bundle.putString("singer_search", songInfo.getName());
        bundle.putInt("singer_id_search", songInfo.getId());
        bundle.putString("title_key", songInfo.getName());
        bundle.putString("apm_from_page_source", "search");
        bundle.putInt("title_type_key", 2);
        bundle.putInt("activity_index_key", 36);
        bundle.putBoolean("statis_from_search_key", true);
        fragment.getArguments().putString("key_custom_identifier", keyword + "/拦截/歌手");
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    private void openPlaylist(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putInt("activity_index_key", 19);
        // The title and the playlist name both come from getTitle, and the play count comes from
        // getCount.
        bundle.putString("title_key", songInfo.getTitle());
        bundle.putInt("list_id", songInfo.getListId());
        bundle.putString("playlist_name", songInfo.getTitle());
        bundle.putInt("source_type", 3);
        bundle.putLong("list_user_id", songInfo.getListUserId());
        bundle.putInt("specialid", songInfo.getSpecialTag());
        bundle.putInt("list_type", 2);
        bundle.putInt("play_count", songInfo.getCount());
        bundle.putInt("collect_count", songInfo.getCollectCount());
        bundle.putString("extra_image_url", songInfo.getImageUrl());
        fragment.getArguments().putString("key_custom_identifier", keyword + "/拦截/歌单");
        fragment.startFragment(SpecialDetailFragment.class, bundle);
    }

    private void openTag(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        // Tag type 1 opens a web page when a URL is present and the tag page otherwise. Tag type 0
        // opens the tag detail page. Any other tag type opens nothing, although jumpToResult still
        // returns true.
        if (songInfo.getTagType() == 1) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(songInfo.getWebUrl())) {
                bundle.putString("web_url", songInfo.getWebUrl());
                bundle.putString("web_title", songInfo.getName());
                bundle.putBoolean("is_tag_page", true);
                fragment.getArguments().putString("key_custom_identifier", keyword + "/拦截/分类");
                fragment.startFragment(KGImmersionWebFragment.class, bundle);
            } else {
                bundle.putInt("pid", songInfo.getId());
                bundle.putString("name", songInfo.getName());
                fragment.getArguments().putString("key_custom_identifier", keyword + "/拦截/分类");
                fragment.startFragment(SpecialTagFragment.class, bundle);
            }
        } else if (songInfo.getTagType() == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("title_key", songInfo.getName());
            bundle.putInt("current_tag_id", songInfo.getId());
            bundle.putString("current_banner_url", songInfo.getBannerUrl());
            bundle.putInt("current_song_tag", songInfo.getSongTag());
            bundle.putInt("current_special_tag", songInfo.getSpecialTag());
            bundle.putInt("current_album_tag", songInfo.getAlbumTag());
            fragment.getArguments().putString("key_custom_identifier", keyword + "/拦截/分类");
            fragment.startFragment(TagDetailFragment.class, bundle);
        }
    }

    private void openH5Page(SongInfo3 songInfo, SearchMainFragment fragment, String keyword) {
        Bundle bundle = new Bundle();
        // The page URL comes from getPath, while the tag and navigation openers use getWebUrl.
        bundle.putString("web_url", songInfo.getPath());
        bundle.putBoolean("extra_from_search_banner", true);
        fragment.getArguments().putString("key_custom_identifier", keyword + "/拦截/H5");
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
    }
}
