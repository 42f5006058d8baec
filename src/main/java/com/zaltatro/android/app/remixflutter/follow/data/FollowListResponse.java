/*
 * Describes a follow-list reply in the shape Gson maps it. Each @SerializedName ties a field to
 * its JSON key, so status and error_code wrap a data object that holds a total, the next page
 * number and a list of users, each with an id, a picture and a nickname.
 */
package com.zaltatro.android.app.remixflutter.follow.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowListResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("data")
    private ListPayload data;

    public ListPayload getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static class ListPayload {
        @SerializedName("total")
        private int total;

        @SerializedName("next_page")
        private int nextPage;
        /**
         * Stays null when the reply has no lists key, because Gson leaves absent fields at their
         * Java defaults. Callers check it before iterating.
         */
        @SerializedName("lists")
        private List<UserItem> lists;

        public int getTotal() {
            return total;
        }

        public List<UserItem> getLists() {
            return lists;
        }

        public int getNextPage() {
            return nextPage;
        }

        public static class UserItem {
            /**
             * Read as a long, so ids above the int range keep their value.
             */
            @SerializedName("userid")
            private long userId;

            @SerializedName("pic")
            private String pic;

            @SerializedName("nickname")
            private String nickname;

            public long getUserId() {
                return userId;
            }

            public String getPic() {
                return pic;
            }

            public String getNickname() {
                return nickname;
            }
        }

    }
}
