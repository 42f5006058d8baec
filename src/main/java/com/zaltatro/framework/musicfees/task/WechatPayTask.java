package com.zaltatro.framework.musicfees.task;

/**
 * The WeChat pay step of a purchase. The pay SDK can't be had, so only the hook that the pay
 * delegates implement stands here: they keep the prepay id of the order they sent to pay, to
 * match the result broadcast against it.
 */
public class WechatPayTask {

    public interface PrepayIdHolder {
        void setPrepayId(String prepayId);
    }
}
