package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.database.KGPlayListDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of a playlist's songs made on this device (songs added to a playlist that isn't uploaded,
 * a playlist deleted, songs deleted from a playlist), announced on the EventBus for whoever follows
 * the playlist's songs. The list is copied, so the sender may change its own afterwards.
 */
public class RequestPacket {

    /** What every packet carries: who started it, the caller's change type, the playlist and its songs. */
    public static class Packet {
        public final Initiator initiator;
        public final int type;
        public final Playlist playlist;
        public final List<KGMusic> songs;

        public Packet(Initiator initiator, int type, Playlist playlist, List<? extends KGMusic> songs) {
            this.initiator = initiator;
            this.type = type;
            this.playlist = playlist;
            this.songs = songs == null ? new ArrayList<KGMusic>() : new ArrayList<KGMusic>(songs);
        }
    }

    /** Songs added to a playlist that stays local. */
    public static class Task extends Packet {
        public Task(Initiator initiator, int type, Playlist playlist, List<? extends KGMusic> songs) {
            super(initiator, type, playlist, songs);
        }
    }

    /** A playlist deleted together with its songs. */
    public static class DeleteRequest extends Packet {
        public DeleteRequest(Initiator initiator, int type, Playlist playlist, List<? extends KGMusic> songs) {
            super(initiator, type, playlist, songs);
        }
    }

    /** Songs deleted from a playlist. */
    public static class Payload extends Packet {
        public Payload(Initiator initiator, int type, Playlist playlist, List<? extends KGMusic> songs) {
            super(initiator, type, playlist, songs);
        }
    }

    public static void enqueue(Task task) {
        post(task);
    }

    /** Removes the playlist and its songs from this device, then announces it. */
    public static void send(DeleteRequest request) {
        if (request != null && request.playlist != null) {
            KGPlayListDao.deletePlaylist(request.playlist.getListId());
        }
        post(request);
    }

    public static void submit(Payload payload) {
        post(payload);
    }

    private static void post(Packet packet) {
        if (packet != null && packet.playlist != null) {
            EventBus.getDefault().post(packet);
        }
    }
}
