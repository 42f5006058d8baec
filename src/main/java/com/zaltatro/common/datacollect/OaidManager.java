/*
 * Obtains device identifiers from the TuringFdService SDK and stores them in SettingPreferences,
 * and does nothing outside the foreground process. initOaid chooses between a full SDK query,
 * which saves the AID code and both tickets, and fetchOaid, which saves only the two tickets and
 * is skipped once both are cached. Both paths build the same TuringFdConfig and call
 * TuringFdService.init before getTuringDID. Both catch and log every exception instead of
 * propagating it. The public getters read back the same preference values that the savers write.
 */
package com.zaltatro.common.datacollect;

import android.app.Application;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.tencent.turingfd.sdk.base.TuringFdConfig;
import com.tencent.turingfd.sdk.base.TuringFdService;

public class OaidManager {

    static OaidManager instance;

    /**
     * Creates the shared instance lazily; the second null check inside the class lock keeps two
     * threads that both passed the first check from each building one.
     */
    public static OaidManager getInstance() {
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    public void initOaid(Application application) {
        try {
            if (!KGCommonApplication.isForeProcess()) {
                return;
            }
            // A stored AID code, an already sent new-install record or a true is_cover flag each
            // route to the ticket-only fetch. The AID code is queried and saved only when none of
            // the three holds.
            if (getOaid("init").length() > 0) {
                fetchOaid(application);
                return;
            }

            if (SettingPreferences.getInstance().isSendNewInstallRecord()) {
                fetchOaid(application);
                return;
            }

            if (SettingPreferences.getInstance().readBoolean("is_cover", false)) {
                fetchOaid(application);
                return;
            }
            DebugLog.debug("siganid-oaid", "openid ticket : 开始初始化");
            TuringFdConfig config = TuringFdConfig.newBuilder(application, "").clientChannel("201").channel(108038).clientVersion(""+ DisplayUtil.getVersionCode(application)).build();

            TuringFdService.init(config);
            TuringFdService.ITuringDID ITuringDID = TuringFdService.getTuringDID(application);
            // On a non-zero error code nothing is written, so the preferences keep their previous
            // values.
            if (ITuringDID.getErrorCode() != 0) {
                DebugLog.debug("siganid-oaid", "error code  : " + ITuringDID.getErrorCode());
            } else {

                DebugLog.debug("siganid-oaid", "openid ticket : "+ ITuringDID.getOpenIdTicket());
                DebugLog.debug("siganid-oaid", "aidCode : "+ ITuringDID.getAIDCode());

                saveAidCode(ITuringDID.getAIDCode());
                saveTaidTicket(ITuringDID.getTAIDTicket());
                saveAidTicket(ITuringDID.getAIDTicket());

                DebugLog.debug("siganid-oaid", "expiredTimestamp : "+  ITuringDID.getExpiredTimestamp());
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.debug("OaidModel", "error:" + e.toString());
        }
    }

    public void fetchOaid(Application application) {
        try {
            if (!KGCommonApplication.isForeProcess()) {
                return;
            }
            // Returns early only when both cached tickets are non-empty; if either is empty, both
            // are queried again and overwritten.
            if (getCachedOaid().length() > 0 && getCachedTicket().length() > 0) {
                return;
            }


            TuringFdConfig config = TuringFdConfig.newBuilder(application, "").clientChannel("201").channel(108038).clientVersion(""+ DisplayUtil.getVersionCode(application)).build();

            TuringFdService.init(config);
            TuringFdService.ITuringDID ITuringDID = TuringFdService.getTuringDID(application);
            if (ITuringDID.getErrorCode() != 0) {
                DebugLog.debug("siganid-oaid", "error code  : " + ITuringDID.getErrorCode());
            } else {
                saveTaidTicket(ITuringDID.getTAIDTicket());
                saveAidTicket(ITuringDID.getAIDTicket());
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (DebugLog.isDebug()) {
                DebugLog.debug("siganid-oaid", "error:" + e.toString());
            }
        }
    }

    /**
     * Returns the TAID ticket written by saveTaidTicket, not the AID code that saveAidCode stores.
     */
    public String getCachedOaid() {
        return SettingPreferences.getInstance().getTaid();
    }

    /**
     * Returns the AID ticket written by saveAidTicket.
     */
    public String getCachedTicket() {
        return SettingPreferences.getInstance().getAid();
    }


    private void saveAidTicket(String ticket) {
        SettingPreferences.getInstance().setAid(ticket);
    }

    private void saveTaidTicket(String TaidTicket) {
        SettingPreferences.getInstance().setTaid(TaidTicket);
    }

    public void saveAidCode(String aidCode) {
        SettingPreferences.getInstance().setOaid(aidCode);
    }

    /**
     * Returns the AID code written by saveAidCode. The tag only labels the debug log line; for
     * example, initOaid passes "init".
     */
    public String getOaid( String tag) {
        String aid = SettingPreferences.getInstance().getOaid();
        DebugLog.debug("siganid-oaid", tag + " get oaid:" + aid);
        return aid;
    }
}
