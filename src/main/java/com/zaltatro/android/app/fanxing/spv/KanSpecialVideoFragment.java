package com.zaltatro.android.app.fanxing.spv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.spv.cache.ShortVideoCache;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.fanxing.spv.entity.VideoRequest;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The page of one short-video channel (its arguments: "channel_id", "key_tab_name", "is_short"):
 * the channel's videos in a feed (FanxingSpvFeedAdapter), loaded through ShortVideoCache, and above
 * them the song panel of the highlighted video (SongInfoCallback fills it).
 */
public class KanSpecialVideoFragment extends DelegateFragment {

    /** The signed-in user may upload videos directly (a VIP); set when the user's state is known. */
    public static boolean isLoginVip;

    /** Hears the page's playback: the host may take the layer change, and learns the playing video's song. */
    public interface PlaybackListener {
        /** The player layer changed; true when the host took it. */
        boolean onLayerChange();

        /** The song (audio id) of the playing video changed. */
        void onAudioIdChanged(long audioId);
    }

    TextView songNameText;
    TextView artistText;
    ImageView playIcon;
    View songPanelView;

    private ListView listView;
    private FanxingSpvFeedAdapter adapter;
    private MomentsContract.MomentsZoneData momentsPresenter;
    private MomentsPlayerView momentsHelper;
    private boolean standalone = true;
    private PlaybackListener playbackListener;
    private FanxingRoomItem highlighted;
    private Subscription loading;

    public void setMomentsModule(MomentsContract.MomentsZoneData presenter, MomentsPlayerView helper) {
        this.momentsPresenter = presenter;
        this.momentsHelper = helper;
    }

    /** False when the page is a tab of the video main page rather than a page of its own. */
    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        playIcon = new ImageView(inflater.getContext());
        songNameText = new TextView(inflater.getContext());
        artistText = new TextView(inflater.getContext());
        int icon = (int) (40 * inflater.getContext().getResources().getDisplayMetrics().density);
        panel.addView(playIcon, new LinearLayout.LayoutParams(icon, icon));
        panel.addView(songNameText);
        panel.addView(artistText);
        panel.setVisibility(View.GONE);
        songPanelView = panel;
        root.addView(panel);
        listView = new ListView(inflater.getContext());
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        boolean showTags = args == null || args.getInt("is_short", 0) == 0;
        adapter = new FanxingSpvFeedAdapter(this, standalone, showTags);
        listView.setAdapter(adapter);
        loadVideos(args == null ? 0 : args.getInt("channel_id", 0));
    }

    private void loadVideos(final long channelId) {
        final ShortVideoCache cache = new ShortVideoCache(getContext(), 2);
        final VideoRequest request = new VideoRequest().setChannelId(channelId).setPage(1).setPageSize(20)
                .setPageIndex(1).setPageType(1).setRefresh(true);
        loading = Observable.just(request)
                .map(new Func1<VideoRequest, ArrayList<FanxingRoomItem>>() {
                    @Override
                    public ArrayList<FanxingRoomItem> call(VideoRequest r) {
                        try {
                            FanxingRoomInfo info = cache.requestVideos(r);
                            return info == null ? null : info.getItems();
                        } catch (Exception e) {
                            DebugLog.printException(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<FanxingRoomItem>>() {
                    @Override
                    public void call(ArrayList<FanxingRoomItem> items) {
                        if (isAlive() && adapter != null && items != null) {
                            adapter.clearItems();
                            adapter.addItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }

    /** The video at position came to the middle of the feed: it becomes the playing one. */
    public void highlightVideo(int position, FanxingRoomItem entry) {
        highlighted = entry;
        if (adapter != null) {
            adapter.setPlayingEntry(entry);
        }
        if (songPanelView != null) {
            songPanelView.setVisibility(entry == null ? View.GONE : View.VISIBLE);
        }
        if (playbackListener != null) {
            playbackListener.onAudioIdChanged(entry == null ? 0 : entry.getAlbumAudioId());
        }
    }

    public FanxingRoomItem getHighlightedVideo() {
        return highlighted;
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.unsubscribe();
        }
        super.onDestroyView();
    }
}
