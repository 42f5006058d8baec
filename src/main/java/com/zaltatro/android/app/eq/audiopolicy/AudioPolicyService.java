package com.zaltatro.android.app.eq.audiopolicy;

import android.util.LruCache;

/**
 * Looks up the audio policy of a song: first in its own cache of recent answers, then in the
 * data source it was made with; what the source finds is cached.
 */
public class AudioPolicyService {

    private static AudioPolicyService instance;

    private final PolicyDataSource dataSource;
    private final LruCache<String, PolicyEntity> cache = new LruCache<>(200);

    private AudioPolicyService(PolicyDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static synchronized AudioPolicyService getInstance(PolicyDataSource dataSource) {
        if (instance == null || instance.dataSource != dataSource) {
            instance = new AudioPolicyService(dataSource);
        }
        return instance;
    }

    public void getPolicy(long hashId, long hashId2, String fileName, String hashKey,
            final PolicyDataSource.GetPolicyCallback callback) {
        final String key = PolicyRemoteDataSource.keyOf(hashId, hashId2, hashKey);
        PolicyEntity cached = cache.get(key);
        if (cached != null) {
            callback.onDataAvailable(cached);
            return;
        }
        dataSource.getPolicy(hashId, hashId2, fileName, hashKey, new PolicyDataSource.GetPolicyCallback() {
            @Override
            public void onDataAvailable(PolicyEntity policyEntity) {
                cache.put(key, policyEntity);
                callback.onDataAvailable(policyEntity);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }

    public PolicyEntity getPolicyImmediately(long hashId, long hashId2, String fileName, String hashKey) {
        String key = PolicyRemoteDataSource.keyOf(hashId, hashId2, hashKey);
        PolicyEntity entity = cache.get(key);
        if (entity == null) {
            entity = dataSource.getPolicyImmediately(hashId, hashId2, fileName, hashKey);
            if (entity != null) {
                cache.put(key, entity);
            }
        }
        return entity;
    }

    public void savePolicies(PolicyEntity[] policies) {
        if (policies == null) {
            return;
        }
        for (PolicyEntity entity : policies) {
            if (entity != null) {
                cache.put(PolicyRemoteDataSource.keyOf(entity.hashId, entity.hashId2, entity.hashKey), entity);
            }
        }
        dataSource.savePolicies(policies);
    }
}
