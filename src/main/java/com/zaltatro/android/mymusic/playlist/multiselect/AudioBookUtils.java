/*
 * Turns a saved audiobook entry into playback. The entry's total is used as the album id and its
 * weight as a 1-based track index. From these, one or two album pages are fetched and cached, and
 * the loaded audios are then started at the matching index. The presenter calls fetchAudioBookPage
 * on an io-scheduler thread and passes its list to the play methods here, whose start index
 * follows the page layout chosen in fetchAudioBookPage. saveAsLocalProgram copies the same entry
 * into a local program for the favourites syncer.
 */
package com.zaltatro.android.mymusic.playlist.multiselect;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.album.AlbumAudioRequester;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.sync.ProgramFavSyncer;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;

import java.util.List;

public class AudioBookUtils {

    // Loads the album page holding the entry's stored position, plus the next page when that position lies near the page end.
    public static AlbumAudioResponse fetchAudioBookPage(SongItem2 entity, String path) {
        // A null entry, or an entry whose album id (total) is below 1, yields null.
        if (entity != null) {
            if (entity.getTotal() < 1) {
                return null;
            }
        } else {
            return null;
        }
        // A weight below 1 gives no position to load, so null is returned as well.
        if (entity.getWeight() < 1) {
            return null;
        }
        AlbumAudioResponse response = null;
        try {
            // The weight is split into full 50-item pages before it (total) and a remainder; a
            // remainder above 40 puts the track in the last slots of its page and sets mod to 2,
            // otherwise mod is 1.
            int total = entity.getWeight() / 50;
            int mod = entity.getWeight() % 50;
            if (mod > 40) {
                mod = 2;
            } else {
                mod = 1;
            }
            // Near a page end with an even page count, one 100-item page covers both the current
            // and next 50-item page; e.g. weight 145 gives total 2 and remainder 45, so page 2 of
            // size 100 loads items 101 to 200.
            if (total % 2 == 0 && mod == 2) {
                total = total / 2;
                total++;
                response = requestPage(entity.getTotal(), total, 100, path);
            } else {
                // Otherwise pages are 1-based 50-item pages; e.g. weight 120 gives total 2 and
                // remainder 20, so page 3 loads items 101 to 150.
                total++;
                response = requestPage(entity.getTotal(), total, 50, path);
                // For an odd page count near the page end, the next page is appended only if the
                // album holds more than this page reaches; e.g. weight 95 loads page 2 (items 51
                // to 100), and page 3 too when totalCount exceeds 100.
                if (mod == 2 && response.isSuccess() && response.getTotalCount() > total * 50) {
                    AlbumAudioResponse pageRes = requestPage(entity.getTotal(), total + 1, 50, path);
                    if (pageRes != null && pageRes.isSuccess()) {
                        response.getAudios().addAll(pageRes.getAudios());
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; if only the follow-up page fails, the first page
            // already held in response is still returned.
            e.printStackTrace();
            DebugLog.printError(e);
        }
        return response;

    }

    /**
     * Fetches one page and caches its audios under the album id before returning; exceptions go up
     * to fetchAudioBookPage's catch.
     */
    private static AlbumAudioResponse requestPage(int albumId, int page, int pageSize, String path) throws Exception {
        AlbumAudioResponse response = new AlbumAudioRequester().fetchPage(albumId, 0, pageSize, page, path, "4");
        AudioBookCache.cacheAudios(response.getAudios(), albumId);
        return response;
    }

    /**
     * Same as playAudioBooksAndShow with the player page opened afterwards.
     */
    public static void playAudioBooks(DelegateFragment fragment, List<KGLongAudio> audios,
                                      SongItem2 dataWrapper) {
        playAudioBooksAndShow(fragment, audios, dataWrapper, true);
    }

    public static void playAudioBooksAndShow(final DelegateFragment fragment, List<KGLongAudio> audios,
                                             SongItem2 dataWrapper, boolean showPlayerActivity) {
        KGLongAudio[] list = new KGLongAudio[audios.size()];
        audios.toArray(list);
        // The weight's remainder, made 0-based, indexes the list as fetchAudioBookPage built it:
        // weight 120 gives index 19 in page 3 (item 120), and weight 145 gives index 44 in the
        // 100-item page (item 145); out-of-range values fall back to the first audio.
        int position = (dataWrapper.getWeight() % 50) - 1;
        if (position < 0 || position >= audios.size()) {
            position = 0;
        }
        if (list.length > 0) {

            // Only the starting audio is reported to the play trace.
            KGSong[] playTrace = {list[position]};
            MusicTraceTask.trace(PlayInfoFactory.create(playTrace[0].getSongKey(), "", playTrace[0].getSongSource()));

            if (list.length > position && list[position] != null) {
                list[position].setStartItem(true);
            }
            // Every audio gets source code 1021, and the entry's title as its source title when
            // that title is not empty.
            for (KGLongAudio song : list) {
                song.setSourceCode(1021);

                if (!TextUtils.isEmpty(dataWrapper.getTitle())) {
                    song.setSourceTitle(dataWrapper.getTitle());
                }
            }
            Initiator initiator = Initiator.create(fragment.getPageKey());
            // The whole array is queued, with playback starting at position, so audios before the
            // start item stay in the queue.
            PlaybackServiceUtil.playLongAudios(fragment.getContext(), list, position, -3L, initiator,
                                  fragment.getContext().getMusicFeesDelegate(), true);

            if (showPlayerActivity) {
                // The player page is opened from a posted runnable, after playLongAudios has
                // returned.
                new SafeHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.showPlayerFragment(true);
                    }
                });
            }
        }
    }


    /**
     * Hands the given entry to the program syncer as a local program.
     */
    public static void saveAsLocalProgram(SongItem2 data){
        if(data==null){
            return;
        }
        LocalProgram localProgram = new LocalProgram();
        // The album id comes from the entry's total, as in fetchAudioBookPage.
        localProgram.setAlbumId(data.getTotal());
        localProgram.setSingerName(data.getAuthor());
        localProgram.setTitle(data.getTitle());
        localProgram.setQuality(data.getQuality());
        ProgramFavSyncer.getInstance().favProgram(localProgram);
    }


}
