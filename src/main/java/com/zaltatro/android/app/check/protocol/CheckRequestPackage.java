package com.zaltatro.android.app.check.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.protocol.RequestPackage;

import java.util.Hashtable;

/**
 * Asks the server whether the main screen shows its confirm tip (ConfirmTipsDialog) to this user:
 * a GET to the address configured under "confirm_tips_check_url", with the user's id.
 * CheckResponsePackage reads the answer.
 */
public class CheckRequestPackage extends RequestPackage {
    static final ConfigKey CHECK_URL = new ConfigKey("confirm_tips_check_url");

    public CheckRequestPackage() {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("userid", UserPrefs.getUserId());
        setParams(params);
    }

    @Override
    public ConfigKey getConfigKey() {
        return CHECK_URL;
    }
}
