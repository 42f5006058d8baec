package com.zaltatro.ktv.segue;

import com.zaltatro.ktv.android.common.event.BaseEntity;

/**
* @title: 转场步骤
*/
public class SegueStep extends BaseEntity {
    /** 步骤层级*/
    public int index;
}
