package com.zaltatro.framework.musicfees.feesmgr.local;

import android.text.TextUtils;

import com.zaltatro.framework.musicfees.feesmgr.FeesQueryManager;
import com.zaltatro.framework.musicfees.feesmgr.request.FeesRequest;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks the rights of the encrypted local files (downloads of VIP and bought songs) that are
 * played: the first play of each in a session asks the fee server about the song again.
 */
public class LocalFeeManager {
    private static final LocalFeeManager INSTANCE = new LocalFeeManager();

    private final Set<String> checked = Collections.synchronizedSet(new HashSet<String>());

    public static LocalFeeManager getInstance() {
        return INSTANCE;
    }

    public void checkLocalFile(KGMusicWrapper wrapper) {
        if (wrapper == null || TextUtils.isEmpty(wrapper.getHashValue())) {
            return;
        }
        if (!checked.add(wrapper.getHashValue().toLowerCase())) {
            return;
        }
        int feeType = wrapper.getFeeType();
        FeesQueryManager.submit(FeesRequest.create(wrapper.getHashValue(), wrapper.getDisplayName(),
                wrapper.getSongId(), wrapper.getAlbumId(), feeType == 1 || feeType == 2));
    }
}
