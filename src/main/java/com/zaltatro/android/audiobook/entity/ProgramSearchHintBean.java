/*
 * Read-only search hint with a sort value, a keyword and tip text; with no setters, the class
 * itself never assigns these fields.
 */
package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.io.Serializable;

/**
 * 专辑搜索提示
 *
 */

public class ProgramSearchHintBean implements INotObfuscateEntity, Serializable {

    private int sort;
    private String keyword;
    private String tips;

    public int getSort() {
        return sort;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getTips() {
        return tips;
    }
}
