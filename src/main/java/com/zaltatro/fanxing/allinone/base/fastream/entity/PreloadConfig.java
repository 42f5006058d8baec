/*
 * Preload server settings per sid, copied field by field into PreloadInfo by ParamConverter.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

public class PreloadConfig {
    public int sid;
    public String[] domains;
    public int poolSize;
    public int bgTimeOut;
    public int liveTime;
    public int pingInterval;//服务探测间隔
    public boolean onOff;
}
