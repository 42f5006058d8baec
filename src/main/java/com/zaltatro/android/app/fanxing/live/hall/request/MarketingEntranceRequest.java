/*
 * Fetches the marketing entrances of one entrance type and passes the parsed list to a
 * ResultCallback. requestMarketingEntrances sends entranceType as a param to the URL configured
 * for KAN_MARKETING_ENTRANCE. ListCallback turns the reply into KanMarketingEntity objects using
 * the TypeToken's list type, and each outcome is forwarded to the callback.
 */
package com.zaltatro.android.app.fanxing.live.hall.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.fanxing.entity.KanMarketingEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.livehall.logic.ResultCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.pro.http.ListCallback;

import java.util.List;

public class MarketingEntranceRequest extends HttpRequest {
    int entranceType;

    public MarketingEntranceRequest(Context context, int entranceType) {
        super(context);
        this.entranceType = entranceType;
        // Lets the inherited request encrypt its params before sending.
        enableEncryptParams();
    }

    public void requestMarketingEntrances(final ResultCallback<List<KanMarketingEntity>> callback) {
        // false sets a POST request.
        setGetMethod(false);
        put("entranceType", entranceType);
        final ConfigKey key = FanxingKeys.KAN_MARKETING_ENTRANCE;
        super.request(key,
                ConfigManager.getInstance().getString(key),
                new ListCallback<KanMarketingEntity>(KanMarketingEntity.class,
                        new TypeToken<List<KanMarketingEntity>>() {
                        }.getType()) {

                    @Override
                    public void fail(int what, String msg, ErrorType type) {
                        // A null callback is allowed; both outcomes are then dropped without
                        // notice.
                        if (callback != null) {
                            callback.onFail(what, msg);
                        }

                    }

                    @Override
                    public void onSuccess(List<KanMarketingEntity> entities) {
                        if (callback != null)
                            callback.onSuccess(entities);
                    }
                });
    }


}
