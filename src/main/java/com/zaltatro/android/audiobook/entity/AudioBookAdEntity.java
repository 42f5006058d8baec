package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The pop-up ads of the audio book page (status 1 is success); each ad is shown between its start and end time.
 */
public class AudioBookAdEntity implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private List<AdsBean> ads;

        public List<AdsBean> getAds() {
            return ads;
        }

        public static class AdsBean implements INotObfuscateEntity {
            private int id;
            private String image;
            /** How the ad opens its url: a jump type name such as "AppRadioDetail" or "EmbededPage". */
            private String jump_type;
            private String unified_url;
            /** "yyyy-MM-dd HH:mm:ss". */
            private String start_time;
            private String end_time;

            public int getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public String getJumpType() {
                return jump_type;
            }

            public String getUnifiedUrl() {
                return unified_url;
            }

            public String getStart_time() {
                return start_time;
            }

            public String getEnd_time() {
                return end_time;
            }
        }
    }
}
