/*
 * Linear-scan lookup helpers that subclasses use over in-memory lists of ad beans, per-user
 * storage entities and show/click records. Each helper returns false or null for a null or empty
 * list. Each one stops at the first element whose id matches.
 */
package com.zaltatro.android.app.player.toppop.banner;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.ads.player_bannerad.RecordEntity1;
import com.zaltatro.android.ads.player_bannerad.StorageEntity1;

import java.util.List;

public class AdStorageBase {

    protected boolean containsDiscardId(int adId, List<Integer> discardList) {
        // Ids of zero or below never count as discarded: an adId of 0 returns false even when
        // discardList holds 0.
        if (adId <= 0) {
            return false;
        }

        if (discardList != null && !discardList.isEmpty()) {
            for (Integer id : discardList) {
                if (id == adId) {
                    return true;
                }
            }
        }
        return false;
    }


    protected boolean containsUserId(long userId, List<StorageEntity1> storageEntityList) {
        // Only negative user ids are rejected, so a userId of 0 can still match a stored entity.
        if (userId < 0) {
            return false;
        }
        if (storageEntityList != null && !storageEntityList.isEmpty()) {
            for (StorageEntity1 storageEntity : storageEntityList) {
                if (storageEntity != null && storageEntity.getUserId() == userId)
                    return true;
            }
        }
        return false;
    }

    protected boolean containsAdId(int id, List<PlayerBannerResult.PlayerBannerBean> list) {
        // Here only negative ids are rejected, so id 0 can match. containsDiscardId rejects 0.
        if (id < 0) {
            return false;
        }

        if (list != null && !list.isEmpty()) {
            for (PlayerBannerResult.PlayerBannerBean bean : list) {
                if (bean != null && bean.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Uses the same match as containsUserId, so the two agree. When several entities share a user
     * id, the first in list order wins.
     */
    protected StorageEntity1 findByUserId(long userId, List<StorageEntity1> entityList) {
        if (userId < 0) {
            return null;
        }
        if (entityList == null || entityList.isEmpty()) {
            return null;
        }
        for (StorageEntity1 storageEntity : entityList) {
            if (storageEntity != null && storageEntity.getUserId() == userId)
                return storageEntity;
        }
        return null;
    }

    /**
     * Records are matched by ad id only; their other fields play no part in the match.
     */
    protected boolean containsRecord(PlayerBannerResult.PlayerBannerBean bean, List<RecordEntity1> entityList) {
        if (bean == null) {
            return false;
        }
        if (entityList == null || entityList.isEmpty()) {
            return false;
        }
        for (RecordEntity1 recordEntity : entityList) {
            if (recordEntity.getId() == bean.getId())
                return true;
        }
        return false;
    }


    /**
     * Uses the same id comparison as containsRecord, so a true result there means this finds the
     * first record with that id.
     */
    protected RecordEntity1 findRecordById(int adId, List<RecordEntity1> entityList) {
        if (adId < 0) {
            return null;
        }
        if (entityList == null || entityList.isEmpty()) {
            return null;
        }
        for (RecordEntity1 record : entityList) {
            if (record.getId() == adId)
                return record;
        }
        return null;
    }
}
