package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The tags of the VIP (or free) audio book categories (status 1 is success).
 */
public class AudioVipTagsEntity implements INotObfuscateEntity {
    private int status;
    private List<ProgramPartitionsContentBean.ProgramTagsBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isValid() {
        return data != null && !data.isEmpty();
    }

    public List<ProgramPartitionsContentBean.ProgramTagsBean> getData() {
        return data;
    }

    public void setData(List<ProgramPartitionsContentBean.ProgramTagsBean> data) {
        this.data = data;
    }
}
