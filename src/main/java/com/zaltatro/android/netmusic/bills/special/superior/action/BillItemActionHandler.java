/*
 * Handles taps on playlist items in a list. A plain tap records statistics events and opens the
 * playlist's detail page. A menu tap records events and plays the whole playlist. A long press
 * opens a recommendation dialog whose confirm button acts like a plain tap. Playback goes through
 * a song loader that is built on first use and rebuilt after release, and whose callback hands the
 * loaded songs to the playback service. The handler reads the host fragment's context, page key,
 * source path and arguments, and writes a custom identifier into those arguments before each open.
 */
package com.zaltatro.android.netmusic.bills.special.superior.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialTagAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistProvider;
import com.zaltatro.android.netmusic.bills.special.superior.widget.RecommendReasonDialog;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialData;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.RequestItem;

public class BillItemActionHandler implements SpecialTagAdapter.ItemListener {
    private DelegateFragment fragment;
    /**
     * Built on first use by getSongLoader and set back to null by release, so a load after release
     * gets a new loader.
     */
    private RadioSongLoader songLoader;
    /**
     * Appended to every statistics path, to the song loader's source path and to the custom
     * identifier of the opened page.
     */
    private String sourceName;

    public BillItemActionHandler(DelegateFragment fragment, String sourceTag) {
        this.fragment = fragment;
        this.sourceName = sourceTag;
    }

    @Override
    public void onItemClick(View view, final DiscoverySpecialData.SpecialItem item) {
        if (item == null)
            return;

        // Each event path is a fixed prefix, the source name and the item name. For source Hot and
        // item Chill, the path ends in /Hot/Chill, and the special id is sent as text.
        StatisticsReporter.onEvent(new RequestItem(KGApplication.getContext(), EasyTraceEvent.BILL_ITEM_ACTION, "/歌单/" + sourceName + "/" + item.name, String.valueOf(item.specialId), null, item.globalCollectionId));

        StatisticsReporter.onEvent(new RequestItem(KGApplication.getContext(), EasyTraceEvent.BILL_ITEM_OPEN, "/歌单/" + sourceName + "/" + item.name, String.valueOf(item.specialId), null, item.globalCollectionId));

        // All three events are sent before the network check, so a tap without network is still
        // counted.
        StatisticsReporter.onEvent(new EasyTraceTask(getHostActivity(), EasyTraceEvent.SUPERIOR_BILL_OPEN));
        if (!DisplayUtils.isNetworkConnected(fragment.getApplicationContext())) {
            fragment.showToast(R.string.c2a);
        } else {
            Bundle bd = new Bundle();
            // The bundle carries the item's ids, counts and cover image as arguments for
            // SpecialDetailFragment. flag_new_instance and from_discovery are set on every open.
            bd.putInt("activity_index_key", 19);
            bd.putString("title_key", item.name);

            bd.putInt("list_id", item.listId);
            bd.putString("playlist_name", item.name);
            bd.putInt("source_type", 3);
            bd.putLong("list_user_id", item.userId);
            bd.putInt("specialid", item.specialId);
            bd.putInt("list_type", 2);
            bd.putLong("play_count", item.playCount);
            bd.putInt("collect_count", item.collectCount);
            bd.putString("extra_image_url", item.imageUrl);
            bd.putString("global_collection_id", item.globalCollectionId);
            bd.putBoolean("flag_new_instance", true);
            // fragment.getArguments() must not be null here. The identifier prefix is the host
            // page's title, or the name of the current playlist when that title is empty and the
            // fragment is a PlaylistProvider.
            String list = fragment.getArguments().getString("title_key");
            if (TextUtils.isEmpty(list) && fragment instanceof PlaylistProvider) {
                Playlist playlist = ((PlaylistProvider) fragment).getPlaylist();
                if (playlist != null)
                    list = playlist.getListName();
            }
            // A non-empty prefix gets a slash and turns off key_identifier_append_title. An empty
            // or null prefix leaves that flag as it was.
            if (!TextUtils.isEmpty(list)) {
                list = list + "/";
                fragment.getArguments().putBoolean("key_identifier_append_title", false);
            }
            // With title Chill and source name Hot, this gives Chill/Hot. With no title and no
            // playlist name, it gives just Hot. The value goes into the host fragment's own
            // arguments, not into the bundle.
            fragment.getArguments().putString("key_custom_identifier", (list == null ? "" : list) + sourceName);
            bd.putBoolean("from_discovery", true);
            fragment.startFragment(SpecialDetailFragment.class, bd);
        }
    }

    @Override
    public void onItemMenuClick(View view, final DiscoverySpecialData.SpecialItem item) {
        if(item == null)
            return;
        // As in onItemClick, the events are sent before any network check.
        StatisticsReporter.onEvent(new EasyTraceTask(getHostActivity(), EasyTraceEvent.SUPERIOR_BILL_PLAY));
        StatisticsReporter.onEvent(new RequestItem(KGApplication.getContext(), EasyTraceEvent.BILL_ITEM_ACTION, "/歌单/" + sourceName + "/" + item.name, String.valueOf(item.specialId), null, item.globalCollectionId));

        StatisticsReporter.onEvent(new RequestItem(KGApplication.getContext(), EasyTraceEvent.BILL_ITEM_PLAY, "/歌单/" + sourceName + "/" + item.name, String.valueOf(item.specialId), null, item.globalCollectionId));
        // When canUseNetwork is false, nothing more happens. When it passes but no network is
        // available, a notice is shown instead of loading.
        if (DisplayUtils.canUseNetwork(getHostActivity())) {
            if (!NetworkChecker.isNetworkAvailable())
                NetworkChecker.showNetworkUnavailable(1001);
            else {
                // The source path is set before the load, so it holds the host path plus the
                // source and item names. The history entry is added when the load starts, not when
                // it finishes.
                getSongLoader().setSourcePath(getSourcePath() + "/" + sourceName + "/" + item.name);
                getSongLoader().loadSpecialSongs(view, item.userId, item.specialId, item.name, item.globalCollectionId);
                HistoryMainFragment.addSpecialHistory(item.globalCollectionId, item.specialId, item.name, item.imageUrl, item.listId, item.userId, 0);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, DiscoverySpecialData.SpecialItem item, boolean menu) {
        showItemMenu(view, item, menu);
    }

    /**
     * The loader's callback starts playback once songs arrive. It is created with the host source
     * path, which onItemMenuClick replaces for each item.
     */
    public RadioSongLoader getSongLoader() {
        if(this.songLoader == null)
            songLoader = new RadioSongLoader(fragment, new RadioSongLoader.RadioSongLoadListener() {
                @Override
                public void onGetRadioSongDataComplete(KGSong[] array, int i, int i1, Channel channel) {
                }

                @Override
                public void onGetSongDataComplete(KGSong[] array) {
                    // A null or empty result starts nothing. Otherwise all songs are played, with
                    // the page key as the playback initiator.
                    if (array != null && array.length > 0) {
                        Initiator initiator = Initiator.create(fragment.getPageKey());
                        PlaybackServiceUtil.playAll(getHostActivity(), array, -1, -3L, initiator, getHostActivity().getMusicFeesDelegate());
                    }
                }

                @Override
                public void onGetListSongDataComplete(KGSong[] kgSongs, long l, int i) {
                    if (kgSongs != null && kgSongs.length > 0) {
                        Initiator initiator = Initiator.create(getPageKey());
                        // Same as above, except that playAllFrom also receives the two values the
                        // loader reports with the list.
                        PlaybackServiceUtil.playAllFrom(getHostContext(), kgSongs, -1, -3L, initiator, getHostActivity().getMusicFeesDelegate(), l, i);
                    }
                }
            }, getSourcePath());

        return this.songLoader;
    }

    /** The page goes away: the song loader, if one was made, lets go of it. */
    public void release() {
        if (this.songLoader != null) {
            this.songLoader.release();
            this.songLoader = null;
        }
    }

    public AbsBaseActivity getHostActivity(){
        return fragment.getContext();
    }

    public String getSourcePath(){
        return fragment.getSourcePath();
    }

    public long getPageKey(){
        return fragment.getPageKey();
    }

    public Context getHostContext(){
        return fragment.getActivity();
    }

    /**
     * Stops a load in progress but keeps the loader for reuse, unlike release.
     */
    public void cancelLoading() {
        if(songLoader != null)
            songLoader.cancel();
    }

    // Maps the list item onto the type that the recommendation dialog displays.
    private DiscoveryRecRequest.RecPlaylistItem toDisplayItem(DiscoverySpecialData.SpecialItem item) {
        // A null item gives null, which makes showItemMenu skip the dialog.
        if(item == null) {
            return null;
        }

        DiscoveryRecRequest.RecPlaylistItem result = new DiscoveryRecRequest.RecPlaylistItem();
        result.show = "";
        result.reason = item.reason;
        result.intro = item.intro;
        result.specialId = item.specialId;
        result.globalCollectionId = item.globalCollectionId;

        return result;
    }

    private void showItemMenu(final View v, final DiscoverySpecialData.SpecialItem item, boolean isIcon) {
        DiscoveryRecRequest.RecPlaylistItem recPlaylistItem = toDisplayItem(item);
        if(recPlaylistItem == null)
            return;

        // display style 7 when opened from the icon, 6 otherwise
        RecommendReasonDialog dialog = new RecommendReasonDialog(getHostActivity())
                .bindRecommendInfo(recPlaylistItem, isIcon ? 7 : 6);

        dialog.setListener(new RecommendReasonDialog.OnReasonActionListener() {
            @Override
            public void onConfirm() {
                // Confirming runs the full tap path, including its statistics events and network
                // check.
                BillItemActionHandler.this.onItemClick(v, item);
            }

            @Override
            public void onSceneChanged(int style) {
            }
        });

        dialog.show();
    }
}
