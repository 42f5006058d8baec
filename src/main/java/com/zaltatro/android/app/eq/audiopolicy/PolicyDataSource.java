package com.zaltatro.android.app.eq.audiopolicy;

/**
 * Where audio policies of songs come from and are kept.
 */
public interface PolicyDataSource {

    /** Told whether a policy was found for the song asked for. */
    interface GetPolicyCallback {
        void onDataAvailable(PolicyEntity policyEntity);

        void onDataNotAvailable();
    }

    void getPolicy(long hashId, long hashId2, String fileName, String hashKey, GetPolicyCallback callback);

    /** The policy that is known now, or null. */
    PolicyEntity getPolicyImmediately(long hashId, long hashId2, String fileName, String hashKey);

    void savePolicies(PolicyEntity[] policies);
}
