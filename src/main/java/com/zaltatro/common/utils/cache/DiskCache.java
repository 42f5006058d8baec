package com.zaltatro.common.utils.cache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A size-capped key/value store of strings in a folder, on the disk LRU cache that Glide ships:
 * the least recently used entries go once the cap is passed. Keys may be any text (they are
 * stored under their MD5). Opening again with another version drops what an older one wrote.
 */
public class DiskCache {

    private final Store store;

    private DiskCache(Store store) {
        this.store = store;
    }

    public static DiskCache open(File dir, int appVersion, long maxSize) throws IOException {
        return new DiskCache(new Store(dir, appVersion, maxSize));
    }

    /** The entry under key, or null when there is none. */
    public Snapshot get(String key) throws IOException {
        DiskLruCache.Value value = store.cache().get(toFileKey(key));
        return value == null ? null : new Snapshot(value.getString(0));
    }

    public boolean contains(String key) throws IOException {
        return get(key) != null;
    }

    /** Stores value under key, replacing what was there. */
    public void put(String key, String value) throws IOException {
        DiskLruCache.Editor editor = store.cache().edit(toFileKey(key));
        if (editor == null) {
            throw new IOException("entry is being written: " + key);
        }
        try {
            editor.set(0, value == null ? "" : value);
            editor.commit();
        } finally {
            editor.abortUnlessCommitted();
        }
        store.cache().flush();
    }

    public void remove(String key) throws IOException {
        store.cache().remove(toFileKey(key));
    }

    /** The files underneath: to clear or delete them all. */
    public Store getStore() {
        return store;
    }

    /** Closes the files; a failure to close is ignored, since nothing is left to write. */
    public void close() {
        try {
            store.cache().close();
        } catch (IOException e) {
            // already unusable
        }
    }

    private static String toFileKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One stored value. */
    public static class Snapshot {
        private final String value;

        Snapshot(String value) {
            this.value = value;
        }

        public String getString() {
            return value;
        }
    }

    /** The folder of entries. */
    public static class Store {
        private final File dir;
        private final int appVersion;
        private final long maxSize;
        private DiskLruCache cache;

        Store(File dir, int appVersion, long maxSize) throws IOException {
            this.dir = dir;
            this.appVersion = appVersion;
            this.maxSize = maxSize;
            this.cache = DiskLruCache.open(dir, appVersion, 1, maxSize);
        }

        synchronized DiskLruCache cache() {
            return cache;
        }

        public synchronized boolean isClosed() {
            return cache.isClosed();
        }

        /** Removes every entry; the store stays open. */
        public synchronized void clear() throws IOException {
            cache.delete();
            cache = DiskLruCache.open(dir, appVersion, 1, maxSize);
        }

        /** Closes the store and removes its folder with every entry. */
        public synchronized void delete() throws IOException {
            cache.delete();
        }
    }
}
