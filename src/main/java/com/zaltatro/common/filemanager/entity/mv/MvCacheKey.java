package com.zaltatro.common.filemanager.entity.mv;

/** The key an MV's play cache is kept under: its lower-cased hash. */
public final class MvCacheKey {

    private final String key;

    private MvCacheKey(String key) {
        this.key = key;
    }

    public static MvCacheKey of(String hash) {
        return new MvCacheKey(hash == null ? "" : hash.toLowerCase());
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MvCacheKey && ((MvCacheKey) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
