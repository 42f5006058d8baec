/*
 * Keeps a set of song ids, backed by settings storage, that can be used from more than one
 * process. getInstance picks one implementation once. When IpcClient reports service 2001 as
 * local, a LocalSongIdCache holds the ids in memory and answers remote requests through
 * onRemoteCall; otherwise a RemoteSongIdCache turns each method into an IpcClient call to service
 * 2001 with a numeric method key. Arguments travel in a Bundle under in0 and results come back
 * under out0. Changes are persisted only when saveIds or clear runs, and loadIds merges stored ids
 * into the set.
 */
package com.zaltatro.framework.service.ipc.remote.cache;

import android.os.Bundle;
import android.os.RemoteException;

import com.zaltatro.framework.service.ipc.peripheral.IpcException;
import com.zaltatro.framework.service.ipc.remote.IpcCallback;
import com.zaltatro.framework.service.ipc.remote.IpcClient;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.concurrent.ConcurrentSkipListSet;

public abstract class SongIdCache {
    
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SongIdCache instance;
    
    public static SongIdCache getInstance() {
        if (null == instance) {
            synchronized (SongIdCache.class) {
                if (null == instance) {
                    // The local or remote choice is made once per process and not revisited
                    // afterwards.
                    instance = IpcClient.isLocalService(2001) ? new LocalSongIdCache() :
                        new RemoteSongIdCache();
                }
            }
        }
        return instance;
    }
    
    public IpcCallback asService() {
        // Only LocalSongIdCache implements IpcCallback, so this cast throws ClassCastException
        // when the remote implementation was chosen.
        return (IpcCallback) getInstance();
    }
    
    public abstract void add(long songId);
    
    public abstract void removeAll(long[] songIds);
    
    public abstract void remove(long songId);
    
    public abstract void loadIds();
    
    public abstract boolean contains(long songId);
    
    public abstract void saveIds();
    
    public abstract long[] getIds();
    
    public abstract void clear();
    
    public abstract int size();
    
    private static class LocalSongIdCache extends SongIdCache implements IpcCallback {
        
        /**
         * A sorted, thread-safe set: duplicates are dropped and toArray gives ascending order, so
         * adding 5, 3 and 5 leaves [3, 5].
         */
        private final ConcurrentSkipListSet<Long> ids =
                new ConcurrentSkipListSet<Long>();
        
        @Override
        public void onRemoteCall(int methodKey, Bundle args) {
            switch(methodKey) {
                case 1: {
                    loadIds();
                    break;
                }
                case 2: {
                    saveIds();
                    break;
                }
                case 3: {
                    // A missing in0 reads as 0 from Bundle.getLong.
                    long songId = args.getLong("in0");
                    add(songId);
                    break;
                }
                case 4: {
                    long songId = args.getLong("in0");
                    remove(songId);
                    break;
                }
                case 5: {
                    long[] songIds = args.getLongArray("in0");
                    removeAll(songIds);
                    break;
                }
                case 6: {
                    clear();
                    break;
                }
                case 7: {
                    long songId = args.getLong("in0");
                    // Results are written into the same Bundle, which is how key 7, 8 and 9
                    // answers reach the caller.
                    args.putBoolean("out0", contains(songId));
                    break;
                }
                case 8: {
                    args.putInt("out0", size());
                    break;
                }
                case 9: {
                    args.putLongArray("out0", getIds());
                    break;
                }
                default: break;
            }
        }
        
        @Override
        public void loadIds() {
            // Adds the stored ids to the current set without clearing it first, so ids added
            // before loading are kept.
            long[] newAddMusics = SettingPreferences.getInstance().getNewAddKgsongs();
            if (null != newAddMusics) {
                for (int i = 0; i < newAddMusics.length; i ++) {
                    ids.add(newAddMusics[i]);
                }
            }
        }

        @Override
        public void saveIds() {
            // toArray takes a weakly consistent snapshot, so adds that happen at the same time may
            // or may not be included.
            Long[] snapshot = ids.toArray(new Long[0]);
            // An empty set clears the stored value instead of saving an empty array.
            if (snapshot.length > 0) {
                long[] newAddMusics = new long[snapshot.length];
                for (int i = 0; i < snapshot.length; i ++) {
                    newAddMusics[i] = snapshot[i];
                }
                SettingPreferences.getInstance().setNewAddKgsongs(newAddMusics);
            }
            else {
                SettingPreferences.getInstance().clearNewAddKgsongs();
            }
        }

        @Override
        public void add(long songId) {
            ids.add(songId);
        }
        
        @Override
        public void remove(long songId) {
            ids.remove(songId);
        }

        @Override
        public void removeAll(long[] songIds) {
            if (null != songIds && songIds.length > 0) {
                for (long songId : songIds) {
                    ids.remove(songId);
                }
            }
        }

        @Override
        public void clear() {
            ids.clear();
            // Clearing also persists, so the stored ids are removed at once; the other mutators
            // wait for an explicit saveIds.
            saveIds();
        }

        @Override
        public boolean contains(long songId) {
            return ids.contains(songId);
        }
        
        @Override
        public int size() {
            return ids.size();
        }
        
        @Override
        public long[] getIds() {
            // Unboxes into a new primitive array; an empty set gives a zero-length array, not
            // null.
            Long[] snapshot = this.ids.toArray(new Long[0]);
            long[] ids = new long[snapshot.length];
            for (int i = 0; i < snapshot.length; i ++) {
                ids[i] = snapshot[i];
            }
            return ids;
        }
        
    }
    
    /**
     * Holds no ids itself; every method is a call to service 2001, and the state lives with the
     * local instance.
     */
    private static class RemoteSongIdCache extends SongIdCache {
        
        @Override
        public void loadIds() {
            // Methods that change the set use callOneWay and report no status back.
            IpcClient.callOneWay(2001, 1, null);
        }
        
        @Override
        public void saveIds() {
            IpcClient.callOneWay(2001, 2, null);
        }

        @Override
        public void add(long songId) {
            Bundle args = new Bundle();
            args.putLong("in0", songId);
            IpcClient.callOneWay(2001, 3, args);
        }
        
        @Override
        public void remove(long songId) {
            Bundle args = new Bundle();
            args.putLong("in0", songId);
            IpcClient.callOneWay(2001, 4, args);
        }
        
        @Override
        public void removeAll(long[] songIds) {
            Bundle args = new Bundle();
            args.putLongArray("in0", songIds);
            IpcClient.callOneWay(2001, 5, args);
        }

        @Override
        public void clear() {
            IpcClient.callOneWay(2001, 6, null);
        }

        @Override
        public boolean contains(long songId) {
            Bundle args = new Bundle();
            args.putLong("in0", songId);
            // Reads out0 from the same Bundle after call, so it relies on call returning the
            // server's reply in args; any IpcException or RemoteException is printed and reported
            // as false.
            try {
                IpcClient.call(2001, 7, args);
                return args.getBoolean("out0", false);
            } catch (IpcException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        }
        
        @Override
        public int size() {
            Bundle args = new Bundle();
            // Failures yield 0, so an unreachable server looks like an empty cache.
            try {
                IpcClient.call(2001, 8, args);
                return args.getInt("out0", 0);
            } catch (IpcException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return 0;
        }
        
        @Override
        public long[] getIds() {
            Bundle args = new Bundle();
            // Returns null on failure or when out0 is absent, whereas the local version returns at
            // least an empty array.
            try {
                IpcClient.call(2001, 9, args);
                return args.getLongArray("out0");
            } catch (IpcException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        }
        
    }
    
}
