package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.List;

/**
 * The program tags that the server answers (status 1 is success), with their sub-tags; also kept in a local cache.
 */
public class ProgramTagsModel implements INotObfuscateEntity {
    private int status;
    private List<TagsBean> data;
    /** Read from the local cache rather than the network. */
    private transient boolean cache;
    /** Network timing of the request, for the APM report. */
    public transient ApmRecord netApmData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public List<TagsBean> getData() {
        return data;
    }

    public void setData(List<TagsBean> data) {
        this.data = data;
    }

    public List<TagsBean> getTags() {
        return data;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public static class TagsBean implements INotObfuscateEntity {
        private String tag_id;
        private String tag_name;
        private String icon;
        private int sort;
        private int is_audio_novel;
        private int show_vip;
        private List<ProgramPartitionsContentBean.ProgramTagsBean> son;

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
        }

        public String getIcon() {
            return icon;
        }

        public int getSort() {
            return sort;
        }

        public int getIs_audio_novel() {
            return is_audio_novel;
        }

        public void setIs_audio_novel(int is_audio_novel) {
            this.is_audio_novel = is_audio_novel;
        }

        public int getShow_vip() {
            return show_vip;
        }

        public void setShow_vip(int show_vip) {
            this.show_vip = show_vip;
        }

        public List<ProgramPartitionsContentBean.ProgramTagsBean> getSon() {
            return son;
        }

        public void setSon(List<ProgramPartitionsContentBean.ProgramTagsBean> son) {
            this.son = son;
        }
    }
}
