/*
 * Supplies what every splash request needs: a young-mode check that asks YoungModeManager whether
 * a password is set, and a table of common device, app and client fields that subclasses send as
 * request parameters and also sign.
 */
package com.zaltatro.android.splash.protocol;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.youngmode.YoungModeManager;

import java.util.Hashtable;

public class BaseSplashProtocol {

    /**
     * 青少年模式是否开启
     *
     * @return boolean
     */
    public boolean isYoungMode() {
        return YoungModeManager.hasPasswordSet();
    }

    /**
     * 构建公共属性
     *
     * @return Hashtable<String, Object>
     */
    protected Hashtable<String, Object> buildCommonParams() {
        // A new table is built on each call, so a caller can add entries such as a signature
        // without touching later requests.
        Hashtable<String, Object> table = new Hashtable<>();
        table.put("dfid", PreferenceManager2.getInstance().getDfid());
        table.put("appid", DisplayUtils.getAppId());
        table.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        table.put("uuid", PreferenceManager2.getInstance().getUuid());
        table.put("clientver", UserAccountUtils.getClientVersion(KGApplication.getContext()));
        // Whole seconds, truncated by integer division: 12345678 ms becomes 12345.
        table.put("clienttime", System.currentTimeMillis() / 1000);
        return table;
    }

}
