package com.zaltatro.android.app.fanxing.classify.entity;

import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

import java.util.List;

/**
 * The live hall's category tabs as the server keeps them for the user: the tabs in order, and
 * when the set was last changed (compared with the locally saved copy).
 */
public class ClassifyTabConfigData {

    public List<ClassifyMore> tab;
    public long modifyTime;
}
