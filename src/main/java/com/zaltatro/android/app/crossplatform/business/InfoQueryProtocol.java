package com.zaltatro.android.app.crossplatform.business;

import android.os.Bundle;

import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.AbsPackage;
import com.zaltatro.android.app.crossplatform.bean.AbsRequestPackage;
import com.zaltatro.android.app.crossplatform.bean.BaseResponsePackage;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * The "query" business: cmd 1 asks the other end for its state, which comes back with cmd 2 and
 * is kept (Utils.setQueryData).
 */
public class InfoQueryProtocol extends BaseProtocol {

    protected InfoQueryProtocol(String name) {
        super(name);
    }

    @Override
    public AbsPackage prepareSend(int cmd, Bundle data, Object extra) {
        if (cmd == 1) {
            return new RequestPackage();
        }
        return null;
    }

    @Override
    public boolean onReceive(int cmd, String jsonResponse, IReply iReply) {
        if (cmd == 2) {
            ResponsePackage response = Utils.getGson().fromJson(jsonResponse, ResponsePackage.class);
            if (response != null && response.data != null) {
                Utils.setQueryData(response.data.query_data);
            }
            return response != null && response.getStatus() == 1;
        }
        return false;
    }

    static class RequestPackage extends AbsRequestPackage {
        RequestPackage() {
            super("query", 1, Utils.getSequenceId());
        }
    }

    public static class ResponsePackage extends BaseResponsePackage {
        public Data data;

        public static class Data implements INoProguard {
            public QueryData query_data;

            /**
             * The state the other end reports. Nothing in the app reads it yet, so its fields are
             * not known here.
             */
            public static class QueryData implements INoProguard {
            }
        }
    }
}
