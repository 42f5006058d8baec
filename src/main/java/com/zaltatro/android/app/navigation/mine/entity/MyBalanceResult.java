package com.zaltatro.android.app.navigation.mine.entity;

/**
 * The wallet's answer to "my balance": status 1 when it succeeded, and the balance.
 */
public class MyBalanceResult {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int balance;

        public int getBalance() {
            return balance;
        }
    }
}
