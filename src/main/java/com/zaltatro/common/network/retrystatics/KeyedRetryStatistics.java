/*
 * Narrows the url recorded by RetryStatistics. For an AbstractNetRequest that has a config key,
 * the key's value is used; otherwise the encoded request url is used.
 */
package com.zaltatro.common.network.retrystatics;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.d.NetRequest;
import com.zaltatro.common.utils.EncodeUtils;

public class KeyedRetryStatistics extends RetryStatistics {

    public KeyedRetryStatistics(Context context) {
        super(context);
    }

    @Override
    public void startRequest(NetRequest request) {
        // The base call sets startTime and clears url first, so a null request leaves url null.
        super.startRequest(request);
        if (request instanceof AbstractNetRequest) {
            ConfigKey key = ((AbstractNetRequest) request).getConfigKey();
            // A request without a ConfigKey falls back to the encoded url, the same value as the
            // non-AbstractNetRequest branch.
            url = key != null ? key.value : EncodeUtils.encode(request.getUrl());
        }
        else if (request != null) url = EncodeUtils.encode(request.getUrl());
    }
}
