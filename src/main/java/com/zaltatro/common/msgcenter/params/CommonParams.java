/*
 * Builds a new Hashtable of request parameters: the app version code and mid from DisplayUtils,
 * and the user id and uuid from PreferenceManager2.
 */
package com.zaltatro.common.msgcenter.params;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

public class CommonParams {

    public static Hashtable<String, Object> buildCommonParams() {
        Hashtable<String, Object> hashtable = new Hashtable<>();
        int versionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        hashtable.put("ver", Integer.valueOf(versionCode));
        hashtable.put("mid", mid);
        // Hashtable rejects null values, so if any of these getters returns null, put throws
        // NullPointerException.
        hashtable.put("uid", PreferenceManager2.getInstance().getUserId());
        hashtable.put("uuid", PreferenceManager2.getInstance().getUuid());
        return hashtable;
    }
}
