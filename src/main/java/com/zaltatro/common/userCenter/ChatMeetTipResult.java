package com.zaltatro.common.userCenter;

import java.util.List;

/**
 * The server's answer for the greetings a chat offers between two users who have not talked yet
 * (read by Gson): status 1 on success, and the greetings.
 */
public class ChatMeetTipResult {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<String> list;

        public List<String> getList() {
            return list;
        }
    }
}
