/*
 * Reports push-message actions to the statistics service, gated by a sampling decision made once
 * per process from a remote rate. reportMsgStat builds a flat map from the message, the current
 * user ids, the device and a timestamp. It lays the caller's extras over that map, logs it as JSON
 * and passes it to StatisticsManager as event 20028. A "fx_push_click" action also stores the
 * message in a shared static field. getPushChannel separately turns the device's available push
 * provider into a channel code.
 */
package com.zaltatro.fanxing.ums.stats;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.FxArtistOnlineMsg;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.push.PushManager;
import com.zaltatro.common.push.oppo.OppoPushManager;
import com.zaltatro.common.push.vivo.VivoPushManager;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.common.JsonUtils;
import com.zaltatro.fanxing.util.FxLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PushClickReporter {
    private static final String TAG = PushClickReporter.class.getSimpleName() ;
    private PushClickReporter(){}
    /**
     * -1 means not yet decided, 1 means report and 0 means drop; initSampling sets it once and it
     * then holds for the life of the process.
     */
    private static int sampleState = -1;            //采样控制

    /**
     * Holds the last message reported with action "fx_push_click"; it is public and static, so any
     * caller can read or replace it, and nothing here clears it.
     */
    public static FxArtistOnlineMsg artistMsg;
    public static void setArtistMsg(FxArtistOnlineMsg artistMsg) {
        PushClickReporter.artistMsg = artistMsg;
    }

    public static void reportMsgStat(String actionId, FxArtistOnlineMsg msg, Map<String, String> extraParams) {
        if (msg == null) {
            return;
        }
        // Runs before the sampling check, so artistMsg is updated even when the report itself is
        // dropped.
        if ("fx_push_click".equals(actionId)){
            setArtistMsg(msg);
        }
        // Must come before the test below, because sampleState starts at -1 and would otherwise
        // drop every report.
        initSampling();
        if (sampleState <= 0) {
            return ;
        }

        Context context = KGCommonApplication.getContext();
        String deviceid = DisplayUtil.getDeviceId(context);

        // mcl stays "0" unless the push tag equals one of the five tag types; a tag equal to
        // getPushTagType5() gives "5". Each tag type is the receiver of equals, so a null tag on
        // the message falls through to "0".
        String mcl = "0";
        if (DisplayUtils.getPushTagType2().equals(msg.getPushTag())){
            mcl = String.valueOf(2);
        }else if ((DisplayUtils.getPushTagType4().equals(msg.getPushTag()))){
            mcl = String.valueOf(4);
        }else if ((DisplayUtils.getPushTagType5().equals(msg.getPushTag()))){
            mcl = String.valueOf(5);
        }else if ((DisplayUtils.getPushTagType6().equals(msg.getPushTag()))){
            mcl = String.valueOf(6);
        }else if ((DisplayUtils.getPushTagType7().equals(msg.getPushTag()))){
            mcl = String.valueOf(7);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceid", deviceid);
        params.put("custom_os", DisplayUtils.getCustomOs());
        params.put("aclevel","0");
        params.put("platformid","5");
        params.put("msgid",msg.getMsgId());
        params.put("type",String.valueOf(msg.getFx_type()));
        params.put("ext",msg.getFx_extras());
        params.put("gid",msg.getGid());
        params.put("mcl",mcl);
        params.put("kgid", String.valueOf(GlobalUser.getKugouUserId()));
        params.put("fxid", String.valueOf(GlobalUser.getFanxingUserId()));
        params.put("acid",actionId);
        // Seconds, by integer division of milliseconds: 1700000000123 ms becomes "1700000000".
        params.put("acts",String.valueOf(System.currentTimeMillis() / 1000));
        params.put("tkgid",String.valueOf(msg.getKugouId()));
        params.put("tfxid",String.valueOf(msg.getFxId()));
        params.put("rmid",String.valueOf(msg.getRoomId()));
        params.put("anid", PreferenceManager2.getInstance().getAnid(context));
        // Extras are put after the fixed keys, so an extra named "acid" replaces the built value;
        // entries with an empty key or a null value are skipped.
        if (extraParams != null) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (!TextUtils.isEmpty(key) && value != null) {
                    params.put(key, value);
                }
            }
        }
        FxLog.log(TAG,"消息上报内容:"+JsonUtils.toJson(params));
        CsccEntity csccEntity = new CsccEntity(20028, null, params, false);
        StatisticsManager.report(csccEntity, false);
    }


    /**
     * Same report with no extra parameters.
     */
    public static void reportMsgStat(String actionId, FxArtistOnlineMsg msg) {
        reportMsgStat(actionId, msg, null);
    }

    /**
     * 初始化采样控制值
     */
    private static void initSampling(){
        // Only the first call draws; later calls keep the stored result even if the configured
        // rate changes.
        if (sampleState < 0) {
            // 1.0 is the default argument, and it samples every process.
            boolean flag = isSampled(SystemConfig.getDouble("fx_push_sample_rate", 1.0d));
            if (flag) {
                sampleState = 1;
            } else {
                sampleState = 0;
            }
        }
    }


    /**
     * 采样控制
     * @param samplePermil 采样率
     * @return true：命中采样 false：未命中
     */
    private static boolean isSampled(double samplePermil){
        // The rate is a fraction: 0 or below never samples and 1 or above always does. 0.3 samples
        // when nextFloat(), uniform in [0,1), falls below 0.3, about three processes in ten.
        if (samplePermil<=0.0D) {
            return false;
        }
        if(samplePermil >= 1.0D) {
            return true;
        }
        //获取随机数
        float random = new Random().nextFloat();
        if (random < samplePermil) {
            return true;
        }
        return false;
    }

    /**
     * 消息通道
     * @return int
     */
    public static int getPushChannel() {

        // 4 is kept when no provider applies. Providers are checked in order, PushManager, then
        // Oppo, then Vivo, and the first match wins. An enabled provider gives 5, 6 or 7, and a
        // disabled one gives 2. For example, PushManager disabled, Oppo unsupported and Vivo
        // supported and enabled gives 7.
        int channel = 4;
        if (PushManager.isEnabled()) {
            channel = PushManager.isPushSwitchOn() ? 5 : 2;
        } else if (OppoPushManager.isSupported()) {

            channel = OppoPushManager.isEnabled() ? 6 : 2;
        } else if (VivoPushManager.isSupported()) {

            channel = VivoPushManager.isEnabled() ? 7 : 2;
        }

        return channel;
    }
}
