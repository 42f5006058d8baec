/*
 * Plain data holder with public mutable fields; nickName defaults to empty, while sendStatus and
 * receiveStatus start at -1 rather than Java's default of zero.
 */
package com.zaltatro.fanxing.allinone.sdk.main.beanFan.detail;

public class BeanFanRecord {
    public long uid;
    public String nickName = "";
    public int rank;
    public long beans;
    public int type;
    public long expireTime;
    public int sendStatus = -1;
    public int receiveStatus = -1;
    public long totalBeans;
}
