package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * How an album is sold (status 1 is success): its price, whether it is sold whole or by chapter, and whether VIPs
 * and book tickets may listen to it.
 */
public class ProgramAlbumFeeModel implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public boolean isSuccess() {
        return status == 1;
    }

    public DataBean getData() {
        return data;
    }

    public boolean isSingleAudioFee() {
        return data != null && data.isSingleAudioFee();
    }

    public boolean isSupportVip() {
        return data != null && data.isSupportVip();
    }

    public boolean isSupportTicket() {
        return data != null && data.support_ticket == 1;
    }

    public static class DataBean implements INotObfuscateEntity {
        /** 1: sold by chapter; else sold whole. */
        private int buy_type;
        private int is_pay;
        /** In cents. */
        private int pay_price;
        private int listen_free;
        private int support_vip;
        private int support_ticket;
        /** The hash of the goods the purchase pays for. */
        private String pay_hash;
        /** The kind of goods the purchase pays for. */
        private int pay_res_type;
        /** The album's special tag flags (the badge on its cover). */
        private int special_tag;

        public int getIs_pay() {
            return is_pay;
        }

        public int getPay_price() {
            return pay_price;
        }

        public boolean isSingleAudioFee() {
            return buy_type == 1;
        }

        /** Sold whole: one purchase buys the album. */
        public boolean isAlbumFee() {
            return !isSingleAudioFee();
        }

        public String getPay_hash() {
            return pay_hash;
        }

        public int getPay_res_type() {
            return pay_res_type;
        }

        public int getSpecial_tag() {
            return special_tag;
        }

        public boolean isListenFree() {
            return listen_free == 1;
        }

        public boolean isSupportVip() {
            return support_vip == 1;
        }
    }
}
