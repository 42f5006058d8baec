package com.zaltatro.android.app.eq.audiopolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * The policies that the app has received for its songs and handed to the playback service
 * through savePolicies, looked up by song.
 */
public class PolicyRemoteDataSource implements PolicyDataSource {

    private static final PolicyRemoteDataSource INSTANCE = new PolicyRemoteDataSource();

    private final Map<String, PolicyEntity> policies = new HashMap<>();

    public static PolicyRemoteDataSource getInstance() {
        return INSTANCE;
    }

    static String keyOf(long hashId, long hashId2, String hashKey) {
        return hashKey != null && hashKey.length() > 0 ? hashKey.toLowerCase() : hashId + "/" + hashId2;
    }

    @Override
    public void getPolicy(long hashId, long hashId2, String fileName, String hashKey, GetPolicyCallback callback) {
        PolicyEntity entity = getPolicyImmediately(hashId, hashId2, fileName, hashKey);
        if (entity != null) {
            callback.onDataAvailable(entity);
        } else {
            callback.onDataNotAvailable();
        }
    }

    @Override
    public synchronized PolicyEntity getPolicyImmediately(long hashId, long hashId2, String fileName, String hashKey) {
        return policies.get(keyOf(hashId, hashId2, hashKey));
    }

    @Override
    public synchronized void savePolicies(PolicyEntity[] entities) {
        if (entities == null) {
            return;
        }
        for (PolicyEntity entity : entities) {
            if (entity != null) {
                policies.put(keyOf(entity.hashId, entity.hashId2, entity.hashKey), entity);
            }
        }
    }
}
