/*
 * Binds a counter-sign search banner row and handles its click. Both the text and the destination
 * are chosen by item.getType(), where 1 is a single song and 2 to 5 are list-like kinds. The bind
 * helpers fill the title and subtitle views and store the shown title in the title field. The
 * click handlers, the exposure description and the click description read that field later, so a
 * bind must run before a click or a report. Each click handler first calls trackBannerClick, then
 * builds a Bundle and starts a fragment from the host search fragment, except type 1, which plays
 * the first song in place.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.exposure.SearchSongUtils;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.widget.HighlightSkinTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.CSMyCloudMusicListFragment;
import com.zaltatro.android.share.countersign.CSPlayableListFragment;
import com.zaltatro.android.share.countersign.CountersignTrace;
import com.zaltatro.android.share.countersign.entity.CounterSignBannerData;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

public class RowCounterSignBannerItemView extends RowBannerItemView<CounterSignBannerData> {

    /**
     * Holds the exact text put into the title view by whichever bind helper ran; it stays null
     * until one runs, including when the type is outside 1 to 5.
     */
    private String title;

    public RowCounterSignBannerItemView(Context context, SearchMainFragment fragment, SearchPageContract delegate, CounterSignBannerData data, int pos) {
        super(context, fragment, delegate, data, pos);
    }

    @Override
    protected void bindImageHolder(UserFollowViewHolder holder) {
        bindViews(holder.followText, holder.nameText, holder.avatarImage, holder.coverIcon);
    }

    @Override
    protected void bindTextHolder(UserRankViewHolder holder) {
        bindViews(holder.followText, holder.nameText, holder.avatarImage, holder.coverIcon);
    }

    /**
     * Loads the cover with Glide, showing the e33 drawable until it arrives, then fills the text
     * by type; any type other than 1 to 5 leaves the text views untouched. genderIcon receives the
     * holder's coverIcon, and only the single-song case makes it visible.
     */
    private void bindViews(TextView followText, HighlightSkinTextView nameText, ImageView avatar, ImageView genderIcon) {
        Glide.with(getContext()).load(CounterSignUtils.formatImageUrl(item.getImageUrl())).placeholder(R.drawable.e33).into(avatar);
        switch (item.getType()) {
            case 1:
                bindSingleSong(item, fragment.searchText, nameText, followText, genderIcon);
                break;
            case 2:
                bindAlbumText(item, fragment.searchText, nameText, followText);
                break;
            case 3:
                bindSpecialText(item, fragment.searchText, nameText, followText);
                break;
            case 4:
                bindCloudText(item, fragment.searchText, nameText, followText);
                break;
            case 5:
                bindPlaylistText(item, fragment.searchText, nameText, followText);
                break;
        }
    }

    /**
     * Type 1 plays the first song, 2 opens the special detail page, 3 the album page, 4 the cloud
     * playlist and 5 the playable song list; any other type does nothing.
     */
    @Override
    protected void openDetail() {
        switch (item.getType()) {
            case 1:
                playSong();
                break;
            case 2:
                openSpecialDetail();
                break;
            case 3:
                openAlbum();
                break;
            case 4:
                openPlaylist();
                break;
            case 5:
                openPlayableList();
                break;
        }
    }

    /**
     * Chooses between two destinations. When the signed-in user owns the list, or the item has no
     * global collection id, it opens a cloud list page filled from item fields; otherwise it opens
     * the special detail page keyed by the global id.
     */
    private void openPlaylist() {
        trackBannerClick(title);

        Bundle bundle = new Bundle();
        // Written into the search fragment's own arguments, not the new bundle, so the search
        // source plus item name sits on the search page when the next page starts.
        fragment.getArguments().putString(
                "key_custom_identifier",
                getSearchSource() + item.getName());
        String globalId = item.getGlobalCollectionId();
        // Ownership compares the user id cast to int with the current user id; a list owned by
        // someone else that has a non-empty global id skips this branch.
        if ((UserPrefs.isLoggedIn()
                && (int) item.getUserId() == UserPrefs.getUserId())
                || TextUtils.isEmpty(globalId)) {
            bundle.putInt("activity_index_key", 19);
            bundle.putString("title_key", title);
            bundle.putInt("list_id", (int) item.getId());
            bundle.putString("playlist_name", title);
            bundle.putLong("list_user_id", item.getUserId());
            bundle.putInt("cloudListId", (int) item.getId());
            bundle.putInt("list_type", item.getListType());
            bundle.putBoolean("is_counter_sign", true);
            bundle.putBoolean("from_discovery", false);
            bundle.putString("list_user_name", item.getAuthorName());
            bundle.putString("img_url", item.getImageUrl());

            // Reached only by the owner with an id here, since an empty id leaves the key absent
            // from the bundle.
            if (!TextUtils.isEmpty(globalId)) {
                bundle.putString("global_collection_id", globalId);
            }
            // The owner gets their own list page with source_type 0 and list_source 1; anyone else
            // gets the counter-sign variant with source_type 4.
            if (UserPrefs.isLoggedIn()
                    && (int) item.getUserId() == UserPrefs.getUserId()) {
                bundle.putInt("source_type", 0);
                bundle.putInt("list_source", 1);
                fragment.startFragment(MyCloudMusicListFragment.class, bundle);
            } else {
                bundle.putInt("source_type", 4);
                fragment.startFragment(CSMyCloudMusicListFragment.class, bundle);
            }
        } else {
            // A purely numeric global id is sent as the int specialid, so "123" becomes 123; any
            // other id is sent as the string global_collection_id.
            if (StringUtils.isNumeric(globalId)) {
                bundle.putInt("specialid", NumberParser2.parseInt(globalId));
            } else {
                bundle.putString("global_collection_id", globalId);
            }
            bundle.putInt("source_type", 3);
            bundle.putInt("list_type", 2);
            bundle.putLong("list_user_id", item.getUserId());
            bundle.putBoolean("flag_new_instance", true);
            fragment.startFragment(SpecialDetailFragment.class, bundle);
        }
        // Traced after the page has been started, on both branches.
        CountersignTrace.traceShareFailure("查看歌曲");
    }

    /**
     * The album page gets the item id cast to int, the cover URL, and the name twice as mTitle and
     * mTitleClass; the click is traced with the item name rather than the title field.
     */
    private void openAlbum() {
        trackBannerClick(item.getName());
        Bundle data = new Bundle();
        data.putInt("albumid", (int) item.getId());
        data.putString("imageurl", item.getImageUrl());
        data.putString("mTitle", item.getName());
        data.putString("mTitleClass", item.getName());

        fragment.getArguments().putString(
                "key_custom_identifier",
                getSearchSource() + item.getName());
        fragment.startFragment(AlbumDetailFragment.class, data);
        CountersignTrace.traceShareFailure("查看歌曲");
    }

    /**
     * The page always gets the int specialid, and it also gets the string global id when that id
     * is non-empty.
     */
    private void openSpecialDetail() {
        trackBannerClick(item.getName());

        Bundle bundle = new Bundle();
        bundle.putInt("specialid", (int) item.getId());
        if (!TextUtils.isEmpty(item.getGlobalCollectionId())) {
            bundle.putString("global_collection_id", item.getGlobalCollectionId());
        }
        bundle.putString("playlist_name", item.getName());
        bundle.putInt("source_type", 3);
        bundle.putInt("list_type", 2);
        fragment.getArguments()
                .putString(
                        "key_custom_identifier",
                        getSearchSource() + item.getName());
        fragment.startFragment(SpecialDetailFragment.class, bundle);
        CountersignTrace.traceShareFailure("查看歌曲");
    }

    /**
     * Traces before the network checks inside playFirstSong, so the click is reported even when
     * playback is then refused.
     */
    private void playSong() {
        trackBannerClick(item.getName());
        playFirstSong(RowCounterSignBannerItemView.this, item);
    }

    /**
     * Returns without opening anything when there are no songs, but only after the click has been
     * traced. Source paths are stamped on the songs before the list goes into the bundle as a
     * Serializable under musics_data.
     */
    private void openPlayableList() {
        trackBannerClick(title);

        ArrayList<KGMusic> songs = item.getSongs();
        if (songs == null || songs.size() < 1) return;

        setSourcePaths(songs, "播放队列");

        KGMusic[] kgSongs = new KGMusic[songs.size()];
        songs.toArray(kgSongs);

        Bundle data = new Bundle();

        data.putSerializable("musics_data", songs);
        data.putString("playlist_name", title);
        data.putString("list_user_name", item.getAuthorName());
        data.putString("img_url", item.getImageUrl());
        data.putBoolean("is_counter_sign", true);
        data.putBoolean("from_discovery", false);
        CountersignTrace.traceShareFailure("查看歌曲");
        fragment.startFragment(CSPlayableListFragment.class, data);
    }

    /**
     * The title comes from CounterSignUtils.buildTitle using the name, author and type. The
     * subtitle is the song count, a count suffix and the code label, with searchText highlighted
     * inside it.
     */
    private void bindPlaylistText(CounterSignBannerData item, String searchText, HighlightSkinTextView nameText, TextView followText) {
        followText.setText(CounterSignUtils.buildTitle(getContext(),
                item.getName(),
                item.getAuthorName(),
                item.getType()));
        // Read back from the view so that title holds exactly the text that was set.
        title = followText.getText().toString();

        String shibaCode = "（酷狗码 " + searchText + "）";
        nameText.setHighlightText(item.getSongCount() + "首" + shibaCode, searchText);
        setTitleLines(followText, followText.getText().toString(), nameText);
    }

    /**
     * Only this layout shows the extra icon and puts the author name ahead of the code label. The
     * name is shortened first so that it and the label fit the width that ellipsizeText works out.
     */
    private void bindSingleSong(CounterSignBannerData item, String searchText, HighlightSkinTextView nameText, TextView followText, ImageView genderIcon) {
        genderIcon.setVisibility(View.VISIBLE);
        followText.setText("歌曲：" + item.getName());
        title = followText.getText().toString();
        String shibaCode = "（酷狗码 " + searchText + "）";
        if (!TextUtils.isEmpty(item.getAuthorName())) { //且有歌手信息
            String singerName = item.getAuthorName();

            singerName = ellipsizeText(singerName, shibaCode, nameText);
            nameText.setHighlightText(singerName + shibaCode, searchText);
        } else {
            nameText.setHighlightText(shibaCode, searchText);
        }

        setTitleLines(followText, followText.getText().toString(), nameText);

        // Source paths are stamped at bind time, so they are already set when playFirstSong hands
        // the first song to the player.
        ArrayList<KGMusic> joinSongs = item.getSongs();
        setSourcePaths(joinSongs, "单曲");
    }

    /**
     * Uses the plain item name as the title, followed by a song-count subtitle carrying the
     * highlighted code label.
     */
    private void bindAlbumText(CounterSignBannerData item, String searchText, HighlightSkinTextView nameText, TextView followText) {
        followText.setText(item.getName());
        title = followText.getText().toString();

        String shibaCode = "（酷狗码 " + searchText + "）";
        nameText.setHighlightText(item.getSongCount() + "首" + shibaCode, searchText);
        setTitleLines(followText, followText.getText().toString(), nameText);
    }

    private void bindSpecialText(CounterSignBannerData item, String searchText, HighlightSkinTextView nameText, TextView followText) {
        followText.setText(item.getName());
        title = followText.getText().toString();

        String shibaCode = "（酷狗码 " + searchText + "）";
        nameText.setHighlightText(item.getSongCount() + "首" + shibaCode, searchText);
        setTitleLines(followText, followText.getText().toString(), nameText);
    }

    /**
     * Public, unlike the other bind helpers, but it takes the same steps as bindAlbumText.
     */
    public void bindCloudText(CounterSignBannerData item, String searchText, HighlightSkinTextView nameText, TextView followText) {
        followText.setText(item.getName());
        title = followText.getText().toString();

        String shibaCode = "（酷狗码 " + searchText + "）";
        nameText.setHighlightText(item.getSongCount() + "首" + shibaCode, searchText);
        setTitleLines(followText, followText.getText().toString(), nameText);
    }

    /**
     * The width left is the screen width minus the singer image width, minus 40dp of padding,
     * minus the measured code label. For example, a 1080px screen, a 150px image, 120px of padding
     * and a 300px label leave 510px. A name wider than that is cut at the end with an ellipsis.
     */
    private String ellipsizeText(String contributor,
                                 String shibaCode,
                                 TextView nameText) {
        // Width left for the singer name beside the image, the padding and the code text
        float phoneW = DisplayUtils.getScreenWidth(KGApplication.getContext());
        float authorImageW = KGApplication.getContext().getResources()
                .getDimension(com.zaltatro.common.R.dimen.search_relative_info_singer_image_width);
        float mPaddingLeftAndRight = DisplayUtils.dp2px(40.0F);
        float requireAuthorTextBoundW = phoneW - authorImageW - mPaddingLeftAndRight
                - nameText.getPaint().measureText(shibaCode);

        contributor = TextUtils.ellipsize(contributor,
                nameText.getPaint(), requireAuthorTextBoundW,
                TextUtils.TruncateAt.END).toString();
        return contributor;
    }

    /**
     * A null list, an empty list and null entries are all skipped. Each path is the source path, a
     * slash, the search source plus sourceType, a slash, and the display name. For example, source
     * path A, search source B and type X give song N the path A/BX/N, while an empty sourceType
     * gives A/BN.
     */
    private void setSourcePaths(ArrayList<KGMusic> songs, String sourceType) {
        if (songs == null || songs.size() == 0) return;

        for (KGMusic song : songs) {
            if (song != null) {
                if (!TextUtils.isEmpty(sourceType)) {
                    song.setSourcePath(fragment.getSourcePath() + "/" + getSearchSource() + sourceType + "/" + song.getDisplayName());
                } else {
                    song.setSourcePath(fragment.getSourcePath() + "/" + getSearchSource() + song.getDisplayName());
                }
            }
        }
    }

    /**
     * The exposure and click descriptions are both built from the title field, so they come out as
     * the same string.
     */
    @Override
    public String getBannerExposeDescStr() {
        return "酷狗码:" + sanitizeDesc(title);
    }

    /**
     * Left empty because each open method reports through trackBannerClick instead, passing its
     * own description.
     */
    @Override
    protected void reportBannerClick() {

    }

    /**
     * Sends the banner click event with the click description, search text, keyword and source
     * tab. It then reports the play action with desc, which is the title or the item name
     * depending on the caller.
     */
    private void trackBannerClick(String desc) {
        SearchReportHelper.traceBannerClick(delegate,
                EasyTraceKeys.SEARCH_BANNER_CLICK,
                getBannerClickDescStr(),
                fragment.searchText,
                fragment.getSearchKeyword(),
                getBannerFromSearchTab());
        reportPlayAction(desc);
    }

    @Override
    public String getBannerClickDescStr() {
        return "酷狗码:" + sanitizeDesc(title);
    }

    /**
     * Works only with the first song of the item and returns quietly when there is none.
     */
    private void playFirstSong(View view, CounterSignBannerData item) {
        final ArrayList<KGMusic> songs = item.getSongs();
        if (songs == null || songs.size() < 1) return;

        final KGSong kgSong = songs.get(0).toKGSong();

        // 判断有无网络
        boolean hasMobile = DisplayUtils.isNetworkAvailable(fragment.getActivity());
        boolean isOnline = EnvManager.isOnline();
        boolean noWifiOn = PreferenceManager2.getInstance().isWifiOnlyMode();

        // These checks apply only when there is no network, the app is offline, or wifi-only mode
        // is on. A locally cached song (a cache type other than -1) or an audition song skips them
        // and goes on to play.
        if (!hasMobile || !isOnline || noWifiOn) {
            boolean isAudition = kgSong.isAudition();
            int type = KGSongDao.getDownloadFileCacheType(kgSong,
                    DataChecks.getCurrentQuality(fragment.getActivity()));
            // 如果不是本地歌曲也不是试听歌曲
            if (type == -1 && !isAudition) {
                // Each failed condition shows its own prompt and stops. In wifi-only mode with no
                // mobile confirmation needed, the code falls through and plays.
                if (!hasMobile) {
                    KGApplication.showMsg(fragment.getActivity().getString(R.string.c2a));
                    return;
                } else if (!isOnline) {

                    DisplayUtils.showOfflineDialog(fragment.getActivity());
                    return;
                } else if (DisplayUtils.needMobileNetworkConfirm(fragment.getActivity())) {
                    DisplayUtils.showMobileNetworkDialog(fragment.getActivity(), "继续播放");
                    return;
                }
            }
        }

        // 判断是否在播放
        if (SearchSongUtils.isCurrentSong(kgSong)) {
            // 更新当前状态
            if (PlaybackServiceUtil.isPlaying())
                PlaybackServiceUtil.pause();
            else
                PlaybackServiceUtil.play();
            return;
        }

        // Reached only when the song is not the current one; the current song toggles between play
        // and pause above instead of restarting. Playback waits for the note animation to end,
        // then sends a one-song array starting at index 0 and position 0, with an initiator built
        // from the page key.
        ActionSheetHelper.animateToPlayNote(fragment.getContext(), view,
                new ActionSheetHelper.ActionSheetCallback() {

                    @Override
                    public void onAnimationEnd() {
                        KGMusic[] kgSongs = new KGMusic[]{songs.get(0)};
                        Initiator initiator = Initiator.create(fragment.getPageKey());
                        PlaybackServiceUtil
                                .playMusics(
                                        KGApplication.getContext(),
                                        kgSongs,
                                        0, 0L, initiator, fragment.getContext()
                                                .getMusicFeesDelegate());

                        // The share trace fires from inside the callback, after the play call has
                        // been made.
                        CountersignTrace.traceShare("立即试听");
                    }
                });
    }
}
