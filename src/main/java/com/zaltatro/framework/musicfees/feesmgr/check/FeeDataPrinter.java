package com.zaltatro.framework.musicfees.feesmgr.check;

import com.zaltatro.framework.musicfees.feesmgr.data.FeeData;

/** The fee data as one line for the debug log. */
public class FeeDataPrinter {

    public static String describe(FeeData data) {
        if (data == null) {
            return "null";
        }
        return "name:" + data.getName() + " hash:" + data.getHash() + " mixId:" + data.getMixId()
                + " privilege:" + data.getPrivilege() + " feeType:" + data.getFeeType()
                + " payType:" + data.getPayType() + " quality:" + data.getQuality()
                + " listenPart:" + data.isListenPart();
    }
}
