package com.zaltatro.android.app.crossplatform.business;

import android.os.Bundle;
import android.os.Parcelable;

import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.AbsPackage;
import com.zaltatro.android.app.crossplatform.bean.AbsRequestPackage;
import com.zaltatro.android.app.crossplatform.bean.BaseResponsePackage;
import com.zaltatro.android.app.crossplatform.bean.MediaInfo2;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The "playlist" business: cmd 1 pushes a part of a list (the playing queue, the local songs or
 * the recent ones) to the other end, which answers with cmd 2; cmd 3 tells it that this phone's
 * playing list follows.
 */
public class PlayListProtocol extends BaseProtocol {

    protected PlayListProtocol(String name) {
        super(name);
    }

    /**
     * For cmd 1 the bundle names the part (play_list_type, play_queue_tag, play_queue_start_index,
     * play_queue_end_index); its songs are the batch handed in as extra (2.0) or the range of the
     * whole queue under "play_queue" (before 2.0).
     */
    @Override
    public AbsPackage prepareSend(int cmd, Bundle data, Object extra) {
        switch (cmd) {
            case 1: {
                String listType = String.valueOf(data.getInt("play_list_type", 1));
                String tag = data.getString("play_queue_tag", "");
                int start = data.getInt("play_queue_start_index");
                int end = data.getInt("play_queue_end_index");
                RequestPackage.Data body;
                if (extra instanceof List) {
                    body = new RequestPackage.Data(tag, (List<?>) extra, listType, start, end, getProtocolName());
                } else {
                    Parcelable[] queue = data.getParcelableArray("play_queue");
                    body = new RequestPackage.Data(tag, toWrappers(queue), listType, start, end, getProtocolName());
                }
                return new RequestPackage(1, body);
            }
            case 3:
                return new RequestPackage(3, null);
            default:
                return null;
        }
    }

    @Override
    public boolean onReceive(int cmd, String jsonResponse, IReply iReply) {
        if (cmd == 2) {
            BaseResponsePackage response = Utils.getGson().fromJson(jsonResponse, BaseResponsePackage.class);
            iReply.onFinishPlayListSync();
            return response != null && response.getStatus() == 1;
        }
        return false;
    }

    private static KGMusicWrapper[] toWrappers(Parcelable[] items) {
        if (items == null) {
            return new KGMusicWrapper[0];
        }
        KGMusicWrapper[] wrappers = new KGMusicWrapper[items.length];
        for (int i = 0; i < items.length; i++) {
            wrappers[i] = (KGMusicWrapper) items[i];
        }
        return wrappers;
    }

    public static class RequestPackage extends AbsRequestPackage {
        private final Data data;

        RequestPackage(int cmd, Data data) {
            super("playlist", cmd, Utils.getSequenceId());
            this.data = data;
        }

        /** One part of a list: its tag, its songs, the kind of list, its range and the protocol version. */
        public static class Data implements INoProguard {
            private final String list_tag;
            private final List<MediaInfo2> songs = new ArrayList<>();
            private final String list_type;
            private final int start_index;
            private final int end_index;
            private final String version;

            /** The songs of the queue from start to end, both included. */
            public Data(String listTag, KGMusicWrapper[] queue, String listType, int start, int end, String version) {
                this(listTag, listType, start, end, version);
                if (queue != null) {
                    for (int i = Math.max(start, 0); i <= end && i < queue.length; i++) {
                        songs.add(MediaInfo2.fromWrapper(queue[i]));
                    }
                }
            }

            /** The songs of a batch that is already cut to the part. */
            Data(String listTag, List<?> batch, String listType, int start, int end, String version) {
                this(listTag, listType, start, end, version);
                for (Object song : batch) {
                    if (song instanceof KGMusicWrapper) {
                        songs.add(MediaInfo2.fromWrapper((KGMusicWrapper) song));
                    } else if (song instanceof PlayRecord) {
                        // A row of the play history names its song; the song's values come from the song table.
                        KGMusic music = KGMusicDao.getKGMusicById(((PlayRecord) song).getSongId());
                        if (music != null) {
                            songs.add(MediaInfo2.fromWrapper(new KGMusicWrapper(music, "")));
                        }
                    }
                }
            }

            private Data(String listTag, String listType, int start, int end, String version) {
                this.list_tag = listTag;
                this.list_type = listType;
                this.start_index = start;
                this.end_index = end;
                this.version = version;
            }
        }
    }
}
