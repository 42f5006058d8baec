package com.zaltatro.framework.tasksys.entity;

/**
 * The answer to receiving a task's reward (status 1 on success), as Gson reads it: the data tells
 * what was awarded (award_goods 1 changes the account, 0 gives a coupon) and the ticket type.
 */
public class TaskOrderResult {
    private int status;
    private int error_code;
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int award_goods;
        private int ticket_type;

        public int getAward_goods() {
            return award_goods;
        }

        public int getTicket_type() {
            return ticket_type;
        }
    }
}
