/*
 * Builds queue description entities from either stored JSON or a playing song wrapper, choosing
 * the concrete subclass by the music link source code. createFromJson reads only the source from
 * the JSON; createForSource then builds the matching type and lets it parse the full JSON. The
 * wrapper methods build the same types and fill them through fillFrom, with an optional flag that
 * marks local queues. Codes not listed fall back to a bare base entity that carries just the
 * source.
 */
package com.zaltatro.common.player.queue2;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.utils.ChannelUtil;
import com.zaltatro.common.player.queue.AlbumQueueInfo;
import com.zaltatro.common.player.queue.ChannelQueueInfo;
import com.zaltatro.common.player.queue.FmQueueInfo;
import com.zaltatro.common.player.queue.PlaylistQueue;
import com.zaltatro.common.player.queue.SceneQueue;
import com.zaltatro.common.player.queue.SongQueueInfo;
import com.zaltatro.common.player.queue.TitleIdQueue;
import com.zaltatro.common.player.queue.UserPlaylistQueue;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueInfoFactory {
    /**
     * Compared with the flag argument of createFromWrapperWithFlag; only localFlag changes
     * behaviour.
     */
    public static int defaultFlag = 0;
    public static int localFlag = 1;

    public QueueInfoEntity createFromJson(String infoJson) {
        int musicSource = 0;

        try {
            JSONObject object = new JSONObject(infoJson);
            // If the JSON does not parse, the source stays 0 and createForSource returns a bare
            // base entity with source 0, which equals no other entity.
            musicSource = object.optInt("music_link_source");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createForSource(infoJson, musicSource);
    }

    public QueueInfoEntity createForSource(String infoJson, int source) {
        QueueInfoEntity queue = null;
        switch (source) {
            case 1007:
                // fromJson then reassigns musicLinkSource from the JSON, which holds the same
                // value createFromJson switched on.
                queue= new QueueInfoEntity();
                queue.musicLinkSource = source;
                queue.fromJson(infoJson);
                break;
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
                queue = new UserPlaylistQueue();
                queue.fromJson(infoJson);
                break;
            case 1013:
                queue = new PlaylistQueue();
                queue.fromJson(infoJson);
                break;
            case 1014:
                queue= new QueueInfoEntity();
                queue.musicLinkSource = source;
                queue.fromJson(infoJson);
                break;
            case 1016:
                queue= new TitleIdQueue();
                queue.fromJson(infoJson);
                break;
            case 1017:
            case 1021:
                queue = new SongQueueInfo();
                queue.fromJson(infoJson);
                break;
            case 1018:
                queue = new FmQueueInfo();
                queue.fromJson(infoJson);
                break;
            case 1022:
                queue = new AlbumQueueInfo();
                queue.fromJson(infoJson);
                break;
            case 1023:
                queue = new ChannelQueueInfo();
                queue.fromJson(infoJson);
                break;
            case 1025:
                queue= new SceneQueue();
                queue.musicLinkSource = source;
                queue.fromJson(infoJson);
                break;

            default:
                // Any unlisted code, such as 1015, returns an entity with only musicLinkSource
                // set; the JSON's other fields are not parsed.
                queue = new QueueInfoEntity();
                queue.musicLinkSource = source;
                break;
        }

        return queue;
    }

    public QueueInfoEntity createFromWrapper(KGMusicWrapper wrapper) {
        return createFromWrapperWithFlag(wrapper, defaultFlag);
    }

    public QueueInfoEntity createFromWrapperWithFlag(KGMusicWrapper wrapper, int flag) {
        int source = wrapper.getMusicLinkSource();
        QueueInfoEntity queue = null;
        switch (source) {
            case 1007:
                queue= new QueueInfoEntity();
                queue.musicLinkSource = source;
                // localFlag marks only the 1007 and 1008–1012 branches as local, and it is set
                // before fillFrom so that fillFrom stamps the current user id.
                if(flag == localFlag) {
                    queue.isLocalQueue = true;
                }
                queue.fillFrom(wrapper);
                break;
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
                queue = new UserPlaylistQueue();
                if(flag == localFlag) {
                    queue.isLocalQueue = true;
                }
                queue.fillFrom(wrapper);
                break;
            case 1013:
                queue = new PlaylistQueue();
                queue.fillFrom(wrapper);
                break;
            case 1016:
                queue= new TitleIdQueue();
                queue.fillFrom(wrapper);
                break;
            case 1017:
            case 1021:
                queue = new SongQueueInfo();
                queue.fillFrom(wrapper);
                break;
            case 1018:
                queue = new FmQueueInfo();
                queue.fillFrom(wrapper);
                break;
            case 1022:
                queue = new AlbumQueueInfo();
                queue.fillFrom(wrapper);
                break;
            case 1025: {
                SceneQueue sceneQueue = new SceneQueue();
                queue = sceneQueue;
                sceneQueue.musicLinkSource = source;

                // The scene branch skips fillFrom and copies only the scene playlist; any
                // exception from the wrapper's scene info, for example a null one, leaves
                // scenePlaylist unset.
                try {
                    sceneQueue.scenePlaylist = wrapper.getSceneInfo().playlist;
                } catch(Exception e) {
                    // 取不到场景信息时不设置
                }
                break;
            }

            default:
                // 1014 and 1023 have no case here, so they get a bare base entity with only the
                // source set; createForChannel is the wrapper path that builds channel queues.
                queue = new QueueInfoEntity();
                queue.musicLinkSource = source;
                break;
        }

        return queue;
    }

    /**
     * 来源为频道时生成频道队列，并给列表中的歌曲设置相同的来源和路径
     */
    public QueueInfoEntity createForChannel(KGMusicWrapper wrapper, Channel channel, List<KGMusicWrapper> currentAlbumSongs) {
        // Mutates the wrapper and every song passed in, giving each the source and the channel's
        // source path, so later reads from these objects see the channel origin.
        int source = wrapper.getMusicLinkSource();
        QueueInfoEntity queue = null;
        switch (source) {
            case 1023:
                String channelPath = ChannelUtil.getSourcePath(channel);
                queue = new ChannelQueueInfo();
                // Restates the value that selected this case; both fields are set before fillFrom,
                // so the queue is filled from the updated wrapper.
                wrapper.setMusicLinkSource(1023);
                wrapper.setSourcePath(channelPath);
                queue.fillFrom(wrapper);

                if (currentAlbumSongs != null && !currentAlbumSongs.isEmpty()) {
                    // A new list holding the same song objects, so later changes to the caller's
                    // list do not affect channelSongs; a null or empty list leaves channelSongs
                    // unassigned.
                    List<KGMusicWrapper> songList = new ArrayList<KGMusicWrapper>();
                    for (KGMusicWrapper song : currentAlbumSongs) {
                        song.setMusicLinkSource(source);
                        song.setSourcePath(channelPath);
                        songList.add(song);
                    }
                    ((ChannelQueueInfo) queue).channelSongs = songList;
                }
                break;
            default:
                queue = new QueueInfoEntity();
                queue.musicLinkSource = source;
                break;
        }

        return queue;
    }
}
