/*
 * Pulls server config in pages and decodes each page's profile. fetchUpdate calls the subclass's
 * fetchEntity again and again, sending the cursor from the previous page. It stops when the server
 * says no further page is needed or a page has no profile. It returns the last cursor with every
 * decoded profile in page order.
 */
package com.zaltatro.common.config.update;

import android.text.TextUtils;

import com.jcraft.jzlib.DataZipUtil;
import com.zaltatro.common.config.codec.ProfileCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端配置，拉取服务端配置基类
 */
public abstract class ConfigUpdateFetcher {

    public ConfigUpdateFetcher() {
    }

    /**
     * Returns null as soon as any request yields no entity, dropping profiles already gathered in
     * this call.
     */
    public UpdateConfigResponse fetchUpdate(int cursorId, boolean isRepair) {

        List<String> profileList = new ArrayList<>();
        boolean needNextTime = true;
        int nextCursorId;
        int mRepair = 0;
        int newCursorId = cursorId;
        while (needNextTime) {
            // mRepair counts requests from 1 and is passed to fetchEntity as requestCount.
            ++mRepair;
            ConfigUpdateEntity configUpdateEntity = this.fetchEntity(newCursorId, isRepair, mRepair);

            if (configUpdateEntity == null) {
                return null;
            }

            if (!TextUtils.isEmpty(configUpdateEntity.data.profile)) {
                String profileJson = this.decodeProfile(configUpdateEntity.data.profile);
                profileList.add(profileJson);
                needNextTime = configUpdateEntity.data.needNextTime;
                nextCursorId = configUpdateEntity.data.cursorId;
                newCursorId = nextCursorId;
            } else {
                needNextTime = false;
            }
        }

        return new UpdateConfigResponse(newCursorId, profileList);
    }

    protected abstract ConfigUpdateEntity fetchEntity(int cursorId, boolean isRepair, int requestCount);

    protected String decodeProfile(String profile) {
        byte[] profileByte = profile.getBytes();

        int i;
        int j;
        int k;
        byte temp;
        // Swaps the first quarter with the second, then the third with the fourth; for 10 bytes
        // the quarter is 2, so bytes 0-1 swap with 2-3, bytes 4-5 swap with 6-7, and bytes 8-9
        // stay put.
        for (i = 0; i < (profileByte.length / 4); ++i) {
            // 交换
            temp = profileByte[i];
            profileByte[i] = profileByte[(i + (profileByte.length / 4))];
            profileByte[(i + (profileByte.length / 4))] = temp;
        }

        // 第三段与第四段交换
        for (i = 2 * (profileByte.length / 4), k = 3 * (profileByte.length / 4), j = k; i < j; ++k) {
            temp = profileByte[i];
            profileByte[i] = profileByte[k];
            profileByte[k] = temp;
            ++i;
        }

        profile = new String(profileByte);
        profileByte = DataZipUtil.unZip(ProfileCodec.decode(profile));
        profile = new String(profileByte);
        return profile;
    }
}
