package com.zaltatro.android.advertise.util;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

/**
 * Tells the monitoring addresses of the AdMaster service (hosts listed in the setting
 * admaster_url_hosts, comma-separated) from others: only theirs carry the __IMEI__ macro.
 */
public final class AdMasterUrlChecker {
    private static final ConfigKey HOSTS = new ConfigKey("admaster_url_hosts");
    private static final AdMasterUrlChecker INSTANCE = new AdMasterUrlChecker();

    public static AdMasterUrlChecker getInstance() {
        return INSTANCE;
    }

    private AdMasterUrlChecker() {
    }

    public boolean isAdMasterUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String known : NetworkUtils.getConfigOrDefault(HOSTS, "admaster").split(",")) {
            String name = known.trim();
            if (name.length() > 0 && host.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
