/*
 * Turns a list of cscc entities into one upload body: a tab-separated UTF-8 header line followed
 * by each entity's own bytes, joined in list order.
 */
package com.zaltatro.svapm.core.statistics.cscc;

import android.os.Build;

import com.zaltatro.svapm.init.AppEnvironment;
import com.zaltatro.svapm.common.utils.SystemInfo;
import com.zaltatro.svapm.core.apm.switches.ApmSwitch;
import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class CsccPayloadBuilder {

    public CsccPayloadBuilder() {

    }

    /**
     * Returns null for a null list. Entities whose toBytes is null are skipped, but the header
     * count still uses the full list size.
     */
    public static byte[] buildPayload(List<CsccEntity> c) {
        if (null == c) {
            return null;
        }
        String header = CsccPayloadBuilder.buildHeader(c.size());
        byte[] content = null;
        try {
            content = header.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream postData = new ByteArrayOutputStream();
        try {
            postData.write(content);
            for (int i = 0; i < c.size(); i++) {
                byte[] next = c.get(i).toBytes();
                if (next != null) {
                    postData.write(next);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return postData.toByteArray();
    }

    /**
     * Header fields in order: the literal 2, the entity count, the device id from CryptMgr, the
     * counter flag (0 while ApmSwitch returns false), the literal 1005, hardware level, SDK
     * channel, firmware, model, IMEI and umsMid, ending in CRLF. CryptMgr.init must have run
     * first. Firmware drops dots, so release 12.1 gives Android121.
     */
    private static String buildHeader(int count) {
        String androidId = CryptMgr.getInstance().deviceId;
        int counterEnabled = ApmSwitch.isEnabled() ? 1 : 0;
        int apkChannel = AppEnvironment.getHardwareLevel();
        String umsChannel = String.valueOf(AppEnvironment.getSdkChannel());
        String firmwareVersion = "Android" + Build.VERSION.RELEASE.replace(".", "");
        String device = SystemInfo.getDeviceModel();
        String imei = AppEnvironment.getImei();
        String umsMid = AppEnvironment.getUmsMid();

        StringBuilder sb = new StringBuilder();
        sb.append("2\t").append(count).append("\t")
                .append(androidId).append("\t")
                .append(counterEnabled).append("\t")
                .append("1005").append("\t")
                .append(apkChannel).append("\t")
                .append(umsChannel).append("\t")
                .append(firmwareVersion).append("\t")
                .append(device).append("\t")
                .append(imei).append("\t")
                .append(umsMid).append("\r\n");
        return sb.toString();
    }
}
