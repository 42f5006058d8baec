/*
 * Handles miscellaneous Flutter calls. It supplies app and device configuration, forwards APM and
 * BI report maps, turns Dart-side exceptions into crash reports, and flushes pending channel
 * events once the home page reports its init status. Recognised names return true even where
 * nothing is done or no reply is sent. The default case returns false.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.remixflutter.channel.ChannelManager;
import com.zaltatro.android.app.remixflutter.datacenter.DataCollector;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.datacenter.statistics.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.datacollect.crash.bean.CrashBean;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PlayerHandler {

    // ==================== 杂项处理 ====================

    public static boolean handleMiscCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "nativeConfiger":
                HashMap<String, Object> configerInfo = new HashMap<>();
                //自己平台的appid
                configerInfo.put("appid", ConfigManager.getInstance().getConfig(AppConstants.KEY_APPID));
                // plat is a fixed value of 1 in every reply.
                configerInfo.put("plat", 1);
                //客户端ver号
                configerInfo.put("clientver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
                //设备号
                configerInfo.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
                String dfid = PreferenceManager2.getInstance().getDfid();
                // A null or empty dfid is sent as "-" so the key always has a non-empty value.
                configerInfo.put("dfid", TextUtils.isEmpty(dfid) ? "-" : dfid);
                result.success(configerInfo);
                return true;

            // apmStart is accepted without any action and without a reply.
            case "apmStart":
                return true;

            case "apmEnd":
                if (call.arguments instanceof HashMap) {
                    // When the collector is not yet initialized, the report is posted once after
                    // 3000 ms. It is not rechecked after the delay.
                    if(!DataCollector.initialized){
                        new InstructionHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The call object is captured, and its arguments are read when the
                                // delayed task runs.
                                ApmReporter.reportFromMap((HashMap) call.arguments);
                            }
                        }, 3000);
                    }else{
                        ApmReporter.reportFromMap((HashMap) call.arguments);
                    }
                }
                return true;

            case "biReport":
                if (call.arguments instanceof HashMap) {
                    TraceReporter.reportFromMap((HashMap) call.arguments);
                }
                return true;

            case "postException":
                String type = null;
                if (call.hasArgument("type")) {
                    type = call.argument("type");
                }

                String error = "";
                if (call.hasArgument("error")) {
                    error = call.argument("error");
                }

                String stackTrace = "";
                if (call.hasArgument("stackTrace")) {
                    stackTrace = call.argument("stackTrace");
                }

                Map extraInfo = null;
                if (call.hasArgument("extraInfo")) {
                    extraInfo = (Map) call.argument("extraInfo");
                }
                // The null checks matter because call.argument can return null even when the key
                // is present. Only the stack trace and error text are copied into the bean.
                CrashBean crashbean = new CrashBean(1009);
                if (stackTrace != null) {
                    crashbean.exceptionStack.append(stackTrace);
                }

                if (error != null) {
                    crashbean.exceptionInfo.append(error);
                }

                DataReporter.reportCrash(crashbean);
                return true;

            case "HomePageInitStatus":
                // Triggered by the Flutter home page's init status call, this asks ChannelManager
                // to send its queued events.
                ChannelManager.getInstance().flushPendingEvents();
                return true;

            // debugTest is accepted without any action and without a reply.
            case "debugTest":
                return true;

            default:
                return false;
        }
    }
}
