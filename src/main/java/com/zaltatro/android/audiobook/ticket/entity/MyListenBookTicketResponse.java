package com.zaltatro.android.audiobook.ticket.entity;

public class MyListenBookTicketResponse {
    public static class DataBean {
    }

    public static class BookTicket {
    }
}
