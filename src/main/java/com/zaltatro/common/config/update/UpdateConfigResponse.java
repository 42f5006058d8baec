/*
 * Pairs the cursor to send on the next fetch with the decoded profile texts, in page order, from
 * one fetchUpdate run.
 */
package com.zaltatro.common.config.update;

import java.util.List;

public class UpdateConfigResponse {

    public int cursorId;
    public List<String> profileList;

    public UpdateConfigResponse(int cursorId, List<String> profileList) {
        this.cursorId = cursorId;
        this.profileList = profileList;
    }

    @Override
    public String toString() {
        return "UpdateConfigResponseV2{" +
                "cursorId=" + cursorId +
                ", profileList=" + profileList +
                '}';
    }
}
