package com.zaltatro.framework.musicfees.audiobook;

/**
 * The server's price of buying a whole audio book album, read by Gson: status 1 is a good answer;
 * data holds the price (in hundredths), the number of programs it buys and the price version.
 */
public class AudioBookWholePriceEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public boolean hasValidData() {
        return status == 1 && data != null;
    }

    public static class DataBean {
        private int whole_buy_price;
        private int whole_buy_num;
        private int whole_buy_ver;

        public int getWhole_buy_price() {
            return whole_buy_price;
        }

        public int getWhole_buy_num() {
            return whole_buy_num;
        }

        public int getWhole_buy_ver() {
            return whole_buy_ver;
        }
    }
}
