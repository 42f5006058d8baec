package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

// 用于 WebChromeClient 相关的 callback 的管理包装类
public class QuotaCallbacks {
    /**
     * In the system adapter the quota given here goes straight to WebStorage.QuotaUpdater, in
     * bytes.
     */
    public static interface QuotaUpdater {
        /*
        * 请求将异步修改的最新的存储大小写入到当前的存储中；
        * quota ：若使用该回调来设置WebStorage的最新存储容量大小；
        */
        public void updateQuota(long quota);
    }
}
