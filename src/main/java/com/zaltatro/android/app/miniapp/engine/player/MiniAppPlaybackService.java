package com.zaltatro.android.app.miniapp.engine.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

/**
 * Binder interface of the mini-app player that runs in the main process ({@link PlaybackStub}):
 * the mini-app process queues, plays and asks about songs through it, and registers a
 * {@link PlaybackCallback} to hear how playback goes.
 */
public interface MiniAppPlaybackService extends IInterface {

    void registerBinder(IBinder binder) throws RemoteException;

    void clearQueue() throws RemoteException;

    void play() throws RemoteException;

    void reset() throws RemoteException;

    void setMute(boolean mute) throws RemoteException;

    void playList(List<KGSong> list, int index, boolean isLoadPrivilege, boolean start, boolean highPriority, Initiator initiator) throws RemoteException;

    void playSongs(KGSong[] songs, boolean highPriority, Initiator initiator) throws RemoteException;

    void pause() throws RemoteException;

    void skipTo(int i) throws RemoteException;

    void moveItem(int startPosition, int beforeInsertPosition) throws RemoteException;

    List<KGMusicWrapper> getPlaylist() throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    void stop() throws RemoteException;

    void fastForward() throws RemoteException;

    void rewind() throws RemoteException;

    void setRepeatMode(int i) throws RemoteException;

    void registerCallback(PlaybackCallback playbackCallback) throws RemoteException;

    int getState() throws RemoteException;

    long getPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void setShuffleMode(int value) throws RemoteException;

    void setPath(String audioPath) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isPlayable(int i) throws RemoteException;

    boolean hasIndex(int i) throws RemoteException;

    int getQueueSize() throws RemoteException;

    void start() throws RemoteException;

    abstract class Stub extends Binder implements MiniAppPlaybackService {

        private static final String DESCRIPTOR = "com.zaltatro.android.app.miniapp.engine.player.MiniAppPlaybackService";

        static final int TRANSACTION_registerBinder = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_clearQueue = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setMute = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_playList = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_playSongs = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_skipTo = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_moveItem = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getPlaylist = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_fastForward = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_rewind = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getAudioSessionId = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_setShuffleMode = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_setPath = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_isPlayable = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_hasIndex = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getQueueSize = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 28;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object within the same process; a proxy for a binder of another process. */
        public static MiniAppPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MiniAppPlaybackService) {
                return (MiniAppPlaybackService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    registerBinder(binder);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearQueue: {
                    data.enforceInterface(DESCRIPTOR);
                    clearQueue();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    play();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMute: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean mute = data.readInt() != 0;
                    setMute(mute);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<KGSong> list = data.createTypedArrayList(KGSong.CREATOR);
                    int index = data.readInt();
                    boolean isLoadPrivilege = data.readInt() != 0;
                    boolean start = data.readInt() != 0;
                    boolean highPriority = data.readInt() != 0;
                    Initiator initiator = data.readInt() != 0 ? Initiator.CREATOR.createFromParcel(data) : null;
                    playList(list, index, isLoadPrivilege, start, highPriority, initiator);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playSongs: {
                    data.enforceInterface(DESCRIPTOR);
                    KGSong[] songs = data.createTypedArray(KGSong.CREATOR);
                    boolean highPriority = data.readInt() != 0;
                    Initiator initiator = data.readInt() != 0 ? Initiator.CREATOR.createFromParcel(data) : null;
                    playSongs(songs, highPriority, initiator);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_skipTo: {
                    data.enforceInterface(DESCRIPTOR);
                    int i = data.readInt();
                    skipTo(i);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moveItem: {
                    data.enforceInterface(DESCRIPTOR);
                    int startPosition = data.readInt();
                    int beforeInsertPosition = data.readInt();
                    moveItem(startPosition, beforeInsertPosition);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlaylist: {
                    data.enforceInterface(DESCRIPTOR);
                    List<KGMusicWrapper> result = getPlaylist();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_previous: {
                    data.enforceInterface(DESCRIPTOR);
                    previous();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fastForward: {
                    data.enforceInterface(DESCRIPTOR);
                    fastForward();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rewind: {
                    data.enforceInterface(DESCRIPTOR);
                    rewind();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRepeatMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int i = data.readInt();
                    setRepeatMode(i);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    PlaybackCallback playbackCallback = PlaybackCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(playbackCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getPosition();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getDuration();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAudioSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getAudioSessionId();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setShuffleMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int value = data.readInt();
                    setShuffleMode(value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String audioPath = data.readString();
                    setPath(audioPath);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPlaying();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPlayable: {
                    data.enforceInterface(DESCRIPTOR);
                    int i = data.readInt();
                    boolean result = isPlayable(i);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hasIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    int i = data.readInt();
                    boolean result = hasIndex(i);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getQueueSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getQueueSize();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static void writeOptional(Parcel data, Initiator initiator) {
            if (initiator == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                initiator.writeToParcel(data, 0);
            }
        }

        private static class Proxy implements MiniAppPlaybackService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerBinder(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    remote.transact(TRANSACTION_registerBinder, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearQueue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearQueue, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_play, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMute(boolean mute) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mute ? 1 : 0);
                    remote.transact(TRANSACTION_setMute, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playList(List<KGSong> list, int index, boolean isLoadPrivilege, boolean start, boolean highPriority, Initiator initiator) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(list);
                    data.writeInt(index);
                    data.writeInt(isLoadPrivilege ? 1 : 0);
                    data.writeInt(start ? 1 : 0);
                    data.writeInt(highPriority ? 1 : 0);
                    writeOptional(data, initiator);
                    remote.transact(TRANSACTION_playList, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playSongs(KGSong[] songs, boolean highPriority, Initiator initiator) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedArray(songs, 0);
                    data.writeInt(highPriority ? 1 : 0);
                    writeOptional(data, initiator);
                    remote.transact(TRANSACTION_playSongs, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void skipTo(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    remote.transact(TRANSACTION_skipTo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void moveItem(int startPosition, int beforeInsertPosition) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(startPosition);
                    data.writeInt(beforeInsertPosition);
                    remote.transact(TRANSACTION_moveItem, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<KGMusicWrapper> getPlaylist() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPlaylist, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(KGMusicWrapper.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void next() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_next, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void previous() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_previous, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void fastForward() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_fastForward, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void rewind() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_rewind, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRepeatMode(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    remote.transact(TRANSACTION_setRepeatMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(PlaybackCallback playbackCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(playbackCallback == null ? null : playbackCallback.asBinder());
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPosition, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDuration, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAudioSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAudioSessionId, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setShuffleMode(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    remote.transact(TRANSACTION_setShuffleMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPath(String audioPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(audioPath);
                    remote.transact(TRANSACTION_setPath, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isPlaying, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlayable(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    remote.transact(TRANSACTION_isPlayable, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasIndex(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    remote.transact(TRANSACTION_hasIndex, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getQueueSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getQueueSize, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
