/*
 * Preloads each mini program described in a JSON array and reports the outcome. Each entry is
 * checked by AdResponseParser, its preload payload is passed to MiniProgramDebug.preload, and the
 * call is timed. The low byte of the result can select an error code for ErrorReporter, and
 * reportResult receives the raw result for every valid entry.
 */
package com.qq.e.comm.plugin.preload2;

import com.qq.e.comm.plugin.ad.AdResponseParser;
import com.qq.e.comm.plugin.ad.MiniProgramDebug;
import com.qq.e.comm.plugin.qimei.ErrorReporter;
import com.qq.e.comm.plugin.stat.StatContext;
import com.qq.e.comm.plugin.stat.StatParams;
import com.qq.e.comm.util.GDTLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class WxMiniProgramPreloader extends Preloader {

    static {
        SdkLoadIndicator_55.trigger();
    }

    @Override
    protected void preloadItems(JSONArray wxmpInfos, String traceId){
        // JSONObject.NULL.equals is also true for a null argument, so a null array returns here.
        if (JSONObject.NULL.equals(wxmpInfos)) {
            return;
        }
        JSONObject wxmpInfo;
        try {
            for(int i = 0; i < wxmpInfos.length(); i++) {
                wxmpInfo = wxmpInfos.getJSONObject(i);
                preloadMiniProgram(wxmpInfo, traceId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void preloadMiniProgram(JSONObject wxmpInfo, String traceId) {
        GDTLogger.d("preloadWXMiniProgramInfo : " + wxmpInfo);
        boolean isValidMINI = AdResponseParser.isValidMiniProgram(wxmpInfo);
        if (isValidMINI) {
            boolean isDebugMode = AdResponseParser.isDebugMode(wxmpInfo);
            JSONObject preloadInfo = MiniProgramDebug.getPreloadInfo(wxmpInfo);
            long startTime = System.currentTimeMillis();
            int ret = MiniProgramDebug.preload(preloadInfo, true);
            long duration = System.currentTimeMillis() - startTime;
            StatParams reportProperties = new StatParams();
            reportProperties.put("preloadInfo",
                    preloadInfo);
            reportProperties.put("du", duration);
            // Only the low 8 bits of ret count; for example a ret of 0x112 gives status 0x12,
            // which is 18.
            int status = ret & 0xFF;
            int errCode = -1;
            if (status == 18) {

                if (isDebugMode) {
                    errCode = 53302;
                } else {
                    errCode = 53702;
                }
            } else if (status == 19) {
                if (isDebugMode) {
                    errCode = 53292;
                } else {
                    errCode = 53692;
                }
            }
            StatContext rtd = new StatContext()
                    .setId(traceId)
                    .setCl(wxmpInfo.optString("cl"))
                    .setTraceId(wxmpInfo.optString("traceid"));
            // Statuses other than 18 and 19 leave errCode at -1, so only those two reach
            // ErrorReporter, each with a code that also depends on debug mode.
            if (errCode > 0) {
                // The cast applies before the division, so duration is truncated to int and then
                // divided by 50; 130 ms gives 2.
                ErrorReporter.report(errCode, (int) duration / 50,
                        traceId, "", reportProperties);
            }
            MiniProgramDebug.reportResult(ret, rtd, reportProperties, true, isDebugMode);
        }
    }
}
