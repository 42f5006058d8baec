package com.zaltatro.common.userCenter.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import http.ApiCall;
import http.ServiceBuilder;
import http.adapter.rxjava.CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks the server whether the signed-in user has met each of a batch of users by chance (setting
 * user_meet_status_url): one relation per user id of the comma-joined list.
 */
public class GetUserMeetStatusProtocol {
    private static final ConfigKey URL = new ConfigKey("user_meet_status_url");

    private final Context context;
    private final String userIds;

    public GetUserMeetStatusProtocol(Context context, String userIds) {
        this.context = context;
        this.userIds = userIds;
    }

    /** The request for the user ids given, sent when the call is executed or enqueued. */
    public ApiCall<UserMeetStatusResult> createCall() {
        Map<String, String> params = ApiParams.create().putCommonParams().putToken().putUid("userid")
                .put("userids", userIds).getParams();
        return new ServiceBuilder.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(NetworkUtils.buildUrl(URL, "https://api.musicapp.example/v1/user/meet_status"))
                .tag("UserMeetStatus")
                .addCallAdapterFactory(CallAdapterFactory.create())
                .applyDefaults()
                .build()
                .create(MeetStatusService.class)
                .fetchStatus(params);
    }

    interface MeetStatusService {
        @GET
        ApiCall<UserMeetStatusResult> fetchStatus(@QueryMap Map<String, String> params);
    }

    /**
     * The answer: status 1 on success, and the relation of each user asked about (relation 1: met).
     * Every relation added through addUserMeetStatusResult is kept by user id for the session.
     */
    public static class UserMeetStatusResult {
        private static final HashMap<Long, DataBean.RelationsBean> meetRelations = new HashMap<>();

        private int status;
        private int error_code;
        private DataBean data;

        public boolean isSuccess() {
            return status == 1;
        }

        public int getStatus() {
            return status;
        }

        public int getError_code() {
            return error_code;
        }

        public DataBean getData() {
            return data;
        }

        /** The relations known so far, by user id. */
        public static HashMap<Long, DataBean.RelationsBean> getMeetRelationsBeanMap() {
            synchronized (meetRelations) {
                return new HashMap<>(meetRelations);
            }
        }

        /** Keeps the relations of result, each under its user id. */
        public void addUserMeetStatusResult(UserMeetStatusResult result) {
            if (result == null || result.data == null || result.data.relations == null) {
                return;
            }
            synchronized (meetRelations) {
                for (DataBean.RelationsBean relation : result.data.relations) {
                    if (relation != null) {
                        meetRelations.put(relation.userid, relation);
                    }
                }
            }
        }

        public static class DataBean {
            private List<RelationsBean> relations;

            public List<RelationsBean> getRelations() {
                return relations;
            }

            public static class RelationsBean {
                private long userid;
                private int relation;
                private String user_name;
                private String user_cover;

                public long getUserid() {
                    return userid;
                }

                public int getRelation() {
                    return relation;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getUser_cover() {
                    return user_cover;
                }
            }
        }
    }
}
