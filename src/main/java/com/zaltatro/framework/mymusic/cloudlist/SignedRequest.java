/*
 * Adds signing to a cloud request's parameter table. After the base params are built, the POST
 * body is read as UTF-8 text, and subclass, area and dfid params are added. A signature computed
 * from the table and that body text is put last.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import android.text.TextUtils;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.http.util.EntityUtils;

/**
 * 带签名的cloud server请求
 *
 */
public abstract class SignedRequest extends BaseCloudRequest {

    @Override
    protected void buildParams() {
        super.buildParams();
        String postBodyStr;
        if (getPostRequestEntity() != null) {

            try {
                postBodyStr = EntityUtils.toString(getPostRequestEntity(), "utf-8");
            } catch (IOException e) {
                DebugLog.printException(e);
                // An unreadable body is signed as the empty string instead of aborting the build.
                postBodyStr = "";
            }
        } else {
            postBodyStr = "";
        }

        addExtraParams(params);
        addAreaParams(params);
        // Hashtable throws NullPointerException on a null value, so getDfid must return non-null
        // here.
        params.put("dfid", PreferenceManager2.getInstance().getDfid());
        // Put last so getSignatureString receives the table with every other param already in it.
        params.put("signature", getSignatureString(params, postBodyStr));
    }


    /**
     * Empty hook; subclasses override it to add params before the signature is computed.
     */
    public void addExtraParams(Hashtable<String, Object> params) {
    }

    /**
     * 获取区域信息
     */
    public void addAreaParams(Hashtable<String, Object> params) {
        if (needAreaParams(getUrl())) {
            String last_area = CommonStats.getInstance().getString(141, "");
            long last_area_time = CommonStats.getInstance().getLong(142, 0L);
            // Both values must be set. An empty or missing area, or a time of 0 (the defaults read
            // above), adds neither param.
            if (!TextUtils.isEmpty(last_area) && last_area_time > 0) {
                params.put("last_area", last_area);
                params.put("last_time", last_area_time);
            }
        }
    }


}
