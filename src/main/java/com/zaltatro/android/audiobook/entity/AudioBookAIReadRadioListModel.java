package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * A page of the AI-read radios of a category (status 1 is success).
 */
public class AudioBookAIReadRadioListModel implements INotObfuscateEntity {
    private int status;
    private AIListDataBean data;

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public AIListDataBean getData() {
        return data;
    }

    public static class AIListDataBean implements INotObfuscateEntity {
        private int is_end;
        private List<AIReadRadioListBean> data_list;

        public int getIs_end() {
            return is_end;
        }

        public List<AIReadRadioListBean> getData_list() {
            return data_list;
        }

        public static class AIReadRadioListBean implements INotObfuscateEntity {
            private String radio_id;
            private String title;
            private String img_url;
            private String play_count;

            public String getRadio_id() {
                return radio_id;
            }

            public String getTitle() {
                return title;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getPlay_count() {
                return play_count;
            }
        }
    }
}
