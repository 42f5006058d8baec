package com.zaltatro.framework.netmusic.loader;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.common.constant.KGSongConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.netmusic.bills.classfication.fetch.AlbumSongListApi;
import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.data.RankingSingleSongResponse;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingSingleSongFetcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.CloudListFetcher;
import com.zaltatro.framework.mymusic.cloudlist.SongSyncGroup;
import com.zaltatro.framework.mymusic.cloudlist.SongSyncItem;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.netmusic.channel.entity.ChannelSongsResult;
import com.zaltatro.framework.netmusic.channel.protocol.ChannelSongsProtocol;

import java.util.ArrayList;

/**
 * Loads the songs of a radio, a list or a playlist, and hands them to its listener. Each load runs
 * on the loader's own worker thread, and the listener hears the result on that thread; a load
 * started from a view first flies the play note from it. A new load of a kind drops one of the same
 * kind still waiting.
 */
public class RadioSongLoader {

    /** The instruction kinds of the list loads; a radio load runs under the id its caller gives. */
    private static final int LOAD_SPECIAL = 101;
    private static final int LOAD_ALBUM = 102;
    private static final int LOAD_RANK = 103;

    /** Songs asked of the radio service per channel, as the channel pages ask. */
    private static final int RADIO_SONG_COUNT = 20;
    /** Page size of the list requests; pages are fetched until the list's total is reached. */
    private static final int PAGE_SIZE = 100;
    /** The cloud list module and the success code of its answer (CloudListFetcher). */
    private static final String CLOUD_MODULE = "CloudMusic";
    private static final int CLOUD_LIST_OK = 144;

    private AbsFrameworkFragment fragment;
    private RadioSongLoadListener listener;
    private String sourcePath;
    private volatile boolean cancelled;
    /** Counts the cancels; a load started before the last one is dropped. */
    private volatile int generation;
    /** The generation of the load the worker runs (read and set on the worker only). */
    private int runGeneration;
    /** Given to each loaded song when set (non-zero): where the songs count as coming from. */
    private int sourceType;
    /** The queue info of the list being loaded (a chart's, as JSON), stamped on its songs. */
    private String trackJson;
    /** The name of the next radio's channel, and the link the songs came from. */
    private String source;
    private String url;
    /** The channel the next radio load plays; null to let the listener build it. */
    private Channel channel;
    /** Read by the pages for their play paths; nothing in the program sets them yet. */
    private boolean fromGuess;
    private boolean fromRelated;
    private boolean fromGuide;
    private LoadHandler worker;

    public RadioSongLoader() {
    }

    /** A loader for the page, whose loads go to the listener and are counted under sourcePath. */
    public RadioSongLoader(DelegateFragment fragment, RadioSongLoadListener listener, String sourcePath) {
        this((AbsFrameworkFragment) fragment, listener, sourcePath);
    }

    public RadioSongLoader(AbsFrameworkFragment fragment, RadioSongLoadListener listener, String sourcePath) {
        this.fragment = fragment;
        this.listener = listener;
        this.sourcePath = sourcePath;
    }

    public DelegateFragment getFragment() {
        return fragment instanceof DelegateFragment ? (DelegateFragment) fragment : null;
    }

    public RadioSongLoadListener getListener() {
        return cancelled ? null : listener;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /** The source path under another name: where the next loads' songs are counted. */
    public void setPlayPath(String playPath) {
        setSourcePath(playPath);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /** The source type under the name the playlist pages set it. */
    public void setPlaySource(int sourceType) {
        setSourceType(sourceType);
    }

    public void setTrackJson(String trackJson) {
        this.trackJson = trackJson;
    }

    /** The channel name that the next radio load gives the channel it builds. */
    public void setSource(String source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The channel that the next radio load hands to the listener with its songs. */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public boolean isFromGuess() {
        return fromGuess;
    }

    public boolean isFromRelated() {
        return fromRelated;
    }

    public boolean isFromGuide() {
        return fromGuide;
    }

    /** Results of loads still running are dropped: the listener hears nothing more. */
    public void cancel() {
        cancelled = true;
        generation++;
        if (worker != null) {
            worker.removeCallbacksAndInstructions(null);
        }
    }

    /** Lets go of the page and the listener: the loader hands nothing on any more. */
    public void release() {
        cancel();
        listener = null;
        fragment = null;
        if (worker != null) {
            worker.getLooper().quit();
            worker = null;
        }
    }

    /**
     * Loads the songs of the radio channel fmId of kind fmType, and hands them to
     * onGetRadioSongDataComplete with the channel set by setChannel (null when none is, or one
     * named by setSource). instructionId is the load's slot: a new load under the same id drops one
     * still waiting.
     */
    public void load(View anchorView, int fmId, int fmType, int instructionId) {
        start(anchorView, instructionId, new Request(Request.RADIO, fmId, fmType, 0L, null));
    }

    /** The radio load under the name the banners call it. */
    public void playRadio(View anchorView, int fmId, int fmType, int instructionId) {
        load(anchorView, fmId, fmType, instructionId);
    }

    /** The radio load of a channel of a channel list (adapter), which marks the channel while its songs come. */
    public void loadRadioSongs(View anchorView, int fmId, int fmType, int instructionId,
            com.zaltatro.android.netmusic.radio.adapter.RadioAdapter adapter) {
        if (adapter != null) {
            adapter.setPlayingChannel(fmId, fmType);
        }
        load(anchorView, fmId, fmType, instructionId);
    }

    /** The radio load under the name the search rows call it. */
    public void loadSongs(View anchorView, int fmId, int fmType, int instructionId) {
        load(anchorView, fmId, fmType, instructionId);
    }

    /**
     * Loads the songs of the playlist specialId of user userId (a special), page after page, and
     * hands them to onGetSongDataComplete.
     */
    public void playSpecial(View anchorView, long userId, int specialId, String name, String globalCollectionId) {
        start(anchorView, LOAD_SPECIAL, new Request(Request.SPECIAL, specialId, 0, userId, name));
    }

    /** The special load under the name the playlist pages call it. */
    public void playPlaylist(View anchorView, long userId, int listId, String name, String globalCollectionId) {
        playSpecial(anchorView, userId, listId, name, globalCollectionId);
    }

    public void loadSpecialSongs(View anchorView, long userId, int specialId, String name, String globalCollectionId) {
        playSpecial(anchorView, userId, specialId, name, globalCollectionId);
    }

    public void requestPlaylistSongs(View anchorView, long userId, int listId, String name, String globalCollectionId) {
        playSpecial(anchorView, userId, listId, name, globalCollectionId);
    }

    /** Loads the songs of the album albumId, page after page, and hands them to onGetSongDataComplete. */
    public void playAlbum(View anchorView, int albumId, String albumName) {
        start(anchorView, LOAD_ALBUM, new Request(Request.ALBUM, albumId, 0, 0L, albumName));
    }

    /**
     * Loads the songs of the chart rankId, page after page, and hands them to
     * onGetSongDataComplete. The chart request goes by the chart's id; its class and version
     * name the same chart.
     */
    public void loadRankSongs(View anchorView, int rankId, int rankCid, int rankVersion) {
        start(anchorView, LOAD_RANK, new Request(Request.RANK, rankId, rankVersion, 0L, null));
    }

    /** Loads the songs of the chart that the view stands for (its tag), as loadRankSongs does. */
    public void loadListSongs(View view) {
        RankDetail detail = rankOf(view);
        if (detail != null) {
            loadRankSongs(view, detail.getRankId(), detail.getRankCid(), detail.getRankVersion());
        }
    }

    /** Loads the songs of the album that the view's chart (its tag) rests on, as playAlbum does. */
    public void loadAlbumSongs(View view) {
        RankDetail detail = rankOf(view);
        if (detail != null) {
            playAlbum(view, detail.getDependId(), detail.getName());
        }
    }

    private static RankDetail rankOf(View view) {
        return view != null && view.getTag() instanceof RankDetail ? (RankDetail) view.getTag() : null;
    }

    private Context getContext() {
        Context context = fragment != null ? fragment.getActivity() : null;
        return context != null ? context : KGCommonApplication.getContext();
    }

    /** Queues the load on the worker, and flies the play note from the anchor meanwhile. */
    private void start(View anchorView, int what, Request request) {
        if (listener == null) {
            return;
        }
        cancelled = false;
        request.generation = generation;
        request.sourcePath = sourcePath;
        request.sourceType = sourceType;
        request.trackJson = trackJson;
        request.source = source;
        request.url = url;
        request.channel = channel;
        if (worker == null) {
            worker = new LoadHandler();
        }
        worker.removeInstructions(what);
        worker.sendInstruction(worker.obtainInstruction(what, request));
        if (anchorView != null) {
            try {
                ActionSheetHelper.animateToPlayNoteOffset(anchorView.getContext(), anchorView, null);
            } catch (RuntimeException e) {
                DebugLog.printException(e);
            }
        }
    }

    /** Runs on the worker thread. */
    private void run(Request request) {
        runGeneration = request.generation;
        switch (request.kind) {
            case Request.RADIO:
                loadRadio(request);
                break;
            case Request.SPECIAL:
                loadSpecial(request);
                break;
            case Request.ALBUM:
                loadAlbum(request);
                break;
            default:
                loadRank(request);
                break;
        }
    }

    private void loadRadio(Request request) {
        // A channel set for another radio is not this one's.
        Channel given = request.channel != null && request.channel.getCategoryId() == request.id
                ? request.channel : null;
        Channel asked = given;
        if (asked == null) {
            asked = new Channel();
            asked.setCategoryId(request.id);
            asked.setSourceType(request.type);
            if (request.source != null && request.source.length() > 0) {
                asked.setChannelName(request.source);
            }
        }
        ArrayList<Channel> channels = new ArrayList<>();
        channels.add(asked);
        ArrayList<ChannelSongsResult> results = new ChannelSongsProtocol(getContext())
                .requestSongs(channels, RADIO_SONG_COUNT, false, areaCode());
        if (results == null) {
            fail(null, request.id, 0);
            return;
        }
        ArrayList<KGSong> songs = new ArrayList<>();
        for (ChannelSongsResult result : results) {
            if (result.getChannelId() == request.id) {
                songs.addAll(result.getSongs());
                if (result.getCoverUrl() != null && result.getCoverUrl().length() > 0) {
                    asked.setCoverUrl(result.getCoverUrl());
                }
            }
        }
        RadioSongLoadListener target = target();
        if (target != null) {
            Channel handed = given != null || request.source != null ? asked : null;
            target.onGetRadioSongDataComplete(stamp(songs, request), request.id, request.type, handed);
        }
    }

    private void loadSpecial(Request request) {
        ArrayList<KGSong> songs = new ArrayList<>();
        int page = 1;
        while (!cancelled && runGeneration == generation) {
            SongSyncGroup group = CloudListFetcher.fetchPage(request.userId, request.id, 0, CLOUD_MODULE, page);
            if (group == null || group.getPriority() != CLOUD_LIST_OK) {
                fail(songs, request.id, group == null ? 0 : group.getPriority());
                return;
            }
            ArrayList<SongSyncItem> items = group.getItems();
            if (items == null || items.isEmpty()) {
                break;
            }
            for (SongSyncItem item : items) {
                songs.add(toSong(item, request));
            }
            if (songs.size() >= group.getTotal()) {
                break;
            }
            page++;
        }
        complete(songs, request);
    }

    private void loadAlbum(Request request) {
        ArrayList<KGSong> songs = new ArrayList<>();
        int page = 1;
        while (!cancelled && runGeneration == generation) {
            AlbumSongsResult result = AlbumSongListApi.fetchAlbumSongs(request.id, PAGE_SIZE, page, null, request.name);
            if (result == null || !result.isSuccess()) {
                fail(songs, request.id, result == null ? 0 : result.getErrorCode());
                return;
            }
            if (result.getSongs() == null || result.getSongs().isEmpty()) {
                break;
            }
            songs.addAll(result.getSongs());
            if (songs.size() >= result.getTotal()) {
                break;
            }
            page++;
        }
        complete(songs, request);
    }

    private void loadRank(Request request) {
        ArrayList<KGSong> songs = new ArrayList<>();
        int page = 1;
        RankingSingleSongFetcher fetcher = new RankingSingleSongFetcher();
        while (!cancelled && runGeneration == generation) {
            RankingSingleSongResponse response = fetcher.fetchRankingSongs(page, PAGE_SIZE,
                    String.valueOf(request.id), request.sourcePath);
            if (response == null || response.getStatus() != 1) {
                fail(songs, request.id, response == null ? 0 : response.getError_code());
                return;
            }
            if (response.getData() == null || response.getData().isEmpty()) {
                break;
            }
            songs.addAll(response.getData());
            if (songs.size() >= response.getTotal()) {
                break;
            }
            page++;
        }
        complete(songs, request);
    }

    /** The user's area code, as the other song requests send it; 0 when it is not a number. */
    private static int areaCode() {
        try {
            return Integer.parseInt(UserPrefs.getKey80Value());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A song of a cloud list page, as the list's song (its file at each quality, its ids). */
    private static KGSong toSong(SongSyncItem item, Request request) {
        KGSong song = new KGSong(request.sourcePath);
        song.setDisplayName(item.getName());
        song.setHashValue(item.getHash());
        song.setSize(item.getSize());
        song.setHQHash(item.getLevel4Hash());
        song.setHQFileSize((int) item.getLevel4Size());
        song.setSQHash(item.getLevel5Hash());
        song.setSQFileSize((int) item.getLevel5Size());
        song.setMixId(item.getMixSongId());
        song.setAlbumId(item.getAlbumId());
        song.setDuration(item.getTimeLength());
        song.setBitrate(item.getBitrate());
        song.setPrivilege(item.getPrivilege());
        song.setMvHash(item.getMvHash());
        song.setMvType(item.getMvType());
        song.setPayType(item.getPayType());
        song.setFailProcess(item.getFailProcess());
        song.setSpecialId(request.id);
        return song;
    }

    /** Gives the songs the load's source: path, type, queue info, name and link. */
    private static KGSong[] stamp(ArrayList<KGSong> songs, Request request) {
        if (songs == null || songs.isEmpty()) {
            return KGSongConstants.EMPTY_ARRAY;
        }
        KGSong[] array = new KGSong[songs.size()];
        for (int i = 0; i < array.length; i++) {
            KGSong song = songs.get(i);
            if (song != null) {
                song.setSourcePath(request.sourcePath);
                if (request.sourceType != 0) {
                    song.setSourceType(request.sourceType);
                }
                if (request.trackJson != null && request.trackJson.length() > 0) {
                    song.setFmInfo(request.trackJson);
                }
                if (request.url != null) {
                    song.setSourceUrl(request.url);
                }
            }
            array[i] = song;
        }
        return array;
    }

    /** The listener, unless the load the worker runs was cancelled. */
    private RadioSongLoadListener target() {
        return runGeneration == generation ? getListener() : null;
    }

    private void complete(ArrayList<KGSong> songs, Request request) {
        RadioSongLoadListener target = target();
        if (target != null) {
            target.onGetSongDataComplete(stamp(songs, request));
        }
    }

    private void fail(ArrayList<KGSong> songs, long id, int code) {
        RadioSongLoadListener target = target();
        if (target != null) {
            target.onGetSongDataFailed(songs == null ? KGSongConstants.EMPTY_ARRAY
                    : songs.toArray(new KGSong[0]), id, code);
        }
    }

    /** One load: its kind, the ids it asks for, and the loader's settings when it started. */
    private static class Request {
        static final int RADIO = 0;
        static final int SPECIAL = 1;
        static final int ALBUM = 2;
        static final int RANK = 3;

        final int kind;
        final int id;
        final int type;
        final long userId;
        final String name;
        String sourcePath;
        int sourceType;
        String trackJson;
        String source;
        String url;
        Channel channel;
        int generation;

        Request(int kind, int id, int type, long userId, String name) {
            this.kind = kind;
            this.id = id;
            this.type = type;
            this.userId = userId;
            this.name = name;
        }
    }

    private class LoadHandler extends InstructionHandler {
        LoadHandler() {
            super("RadioSongLoader");
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            if (instruction.obj instanceof Request) {
                try {
                    run((Request) instruction.obj);
                } catch (RuntimeException e) {
                    DebugLog.printException(e);
                    fail(null, ((Request) instruction.obj).id, 0);
                }
            }
        }
    }

    /**
     * Hears the songs a load brings. A listener takes the kinds of load it starts; the others do
     * nothing.
     */
    public interface RadioSongLoadListener {
        /** Songs of a plain load. */
        default void onGetSongDataComplete(KGSong[] songs) {
        }

        /** Songs of a radio channel, with the channel's id and type (the listeners build a missing channel from them). */
        default void onGetRadioSongDataComplete(KGSong[] songs, int fmId, int fmType, Channel channel) {
        }

        /** Songs to play, with the tag of the play and where they go. */
        default void onGetSongPlayDataComplete(KGSong[] songs, long playTag, int destSource) {
        }

        /** Songs of a special (a curated list). */
        default void onGetSpecialSongDataComplete(KGSong[] songs, long specialId, int type) {
        }

        /** Songs of a list, and the place to start at. */
        default void onGetListSongDataComplete(KGSong[] songs, long listId, int position) {
        }

        /** One page of songs of a collection. */
        default void onGetSongDataPage(KGSong[] songs, long collectionId, int page) {
        }

        /** Songs of a playlist and its total. */
        default void onGetPlaylistSongsComplete(KGSong[] songs, long total, int type) {
        }

        /** Songs to play once the link delay has passed, retrying at the given interval. */
        default void onGetSongDataWithDelay(KGSong[] songs, long downloadLinkDelay, int reconnectInterval) {
        }

        /** Songs of a list page, with the id of the song to start at and its index in the list. */
        default void showIncomeTag(KGSong[] songs, long songId, int index) {
        }

        /** Songs to play with the time their subscription was obtained and its kind. */
        default void onGetSubSongDataComplete(KGSong[] songs, long obtainSubTime, int subType) {
        }

        /** Songs so far of a load that goes on, with the position reached and its index. */
        default void onGetSongDataProgress(KGSong[] songs, long position, int index) {
        }

        /** Songs to play with the fee check of the album they belong to, and the fee's position. */
        default void playSongsWithFees(KGSong[] songs, long albumId, int feePosition) {
        }

        /** The load failed; songs holds what came before the error. */
        default void onGetSongDataFailed(KGSong[] songs, long errorId, int code) {
        }

        /** One batch of songs of a list, with the list's last update time and its source code. */
        default void onSongDataBatch(KGSong[] songs, long lastUpdateTime, int sourceCode) {
        }
    }

    /** The listener under the name the daily page gives it. */
    public interface SongDataCallback extends RadioSongLoadListener {
    }
}
