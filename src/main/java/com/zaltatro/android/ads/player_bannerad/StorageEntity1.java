package com.zaltatro.android.ads.player_bannerad;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;

/**
 * The player banner ads last fetched for one user, as PlayerAdV2Storage keeps them (Gson, so the
 * field names are the stored keys).
 */
public class StorageEntity1 {
    private long userId;
    private PlayerBannerResult result;

    public StorageEntity1() {
    }

    public StorageEntity1(long userId, PlayerBannerResult result) {
        this.userId = userId;
        this.result = result;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public PlayerBannerResult getResult() {
        return result;
    }

    public void setResult(PlayerBannerResult result) {
        this.result = result;
    }
}
