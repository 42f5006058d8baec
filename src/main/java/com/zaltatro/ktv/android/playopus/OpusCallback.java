package com.zaltatro.ktv.android.playopus;

/**
 * 作品详情数据回调
 */
public interface OpusCallback {

    /**
     * 加载数据回调
     */
    void onDataLoad();

    /**
     * 刷新数据回调
     */
    void onDataRefresh();

    /**
     * 清空数据回调
     */
    void onDataClear();

    /** Shows the dialog. */
    void show();

    /** Gets the dialog ready ahead of show, e.g. fetches what it shows. */
    void prepare();

    /** Lets go of the dialog once its page is gone. */
    void release();
}
