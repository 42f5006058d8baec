package com.zaltatro.android.app.miniapp.entity;

import java.util.List;

/**
 * The mini-app square's list (read by Gson): status 1 on success, else the error text; the apps
 * it lists.
 */
public class SquareListResponse {
    private int status;
    private String error;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<lists> lists;

        public List<lists> getLists() {
            return lists;
        }

        /** One mini app of the square: its id, name and icon. */
        public static class lists {
            private String id;
            private String name;
            private String icon;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
