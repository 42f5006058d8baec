/*
 * Holds the video, vstr and slice ids that describe one short video for a request.
 */
package com.zaltatro.android.app.player.shortvideo.request;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

public class SvVideoRequests {

    /**
     * Fields can only be set through this class; no getters are declared.
     */
    public static class SvVideoRequestInfo implements INotObfuscateEntity {
        private String video_id;
        private String vstr_id;
        private String slice_id;

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public void setVstr_id(String vstr_id) {
            this.vstr_id = vstr_id;
        }

        public void setSlice_id(String slice_id) {
            this.slice_id = slice_id;
        }
    }
}
