package com.zaltatro.ktv.segue;

import com.zaltatro.ktv.android.common.event.BaseEntity;

/**
* @title: 转场配置信息实体
*/
public class SegueConfig extends BaseEntity {
    /** 起始偏移量*/
    public int startOffset;

    /** 结束偏移量*/
    public int endOffset;
}
