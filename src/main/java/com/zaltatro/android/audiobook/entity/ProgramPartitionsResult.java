package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The tags (partitions) of a program category (status 1 is success).
 */
public class ProgramPartitionsResult implements INotObfuscateEntity {
    private int status;
    private List<ProgramPartitionsContentBean.ProgramTagsBean> data;

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public List<ProgramPartitionsContentBean.ProgramTagsBean> getTags() {
        return data;
    }

    public void setData(List<ProgramPartitionsContentBean.ProgramTagsBean> data) {
        this.data = data;
    }
}
