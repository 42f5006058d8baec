/*
 * Carries the main and secondary text of a transition hint, both set only through the constructor.
 */
package com.zaltatro.ktv.segue;

import com.zaltatro.ktv.android.common.event.BaseEntity;

/**
* @title: 转场提示文案
*/
public class SegueText extends BaseEntity {

    public SegueText(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String title; // 主文案
    public String subtitle; // 副文案
}
