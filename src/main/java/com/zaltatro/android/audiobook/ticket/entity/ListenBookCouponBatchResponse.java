package com.zaltatro.android.audiobook.ticket.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * A batch of book tickets that the listener may receive (status 1 is success): whether the listener qualifies,
 * how many were received already and how many one receive gives.
 */
public class ListenBookCouponBatchResponse implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public boolean isSucess() {
        return status == 1 && data != null;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private String coupon_batch_number;
        /** 1 when the listener qualifies for the batch. */
        private int qualf;
        private int received;
        private int batch_receive_count;

        public String getCoupon_batch_number() {
            return coupon_batch_number;
        }

        public int getQualf() {
            return qualf;
        }

        public int getReceived() {
            return received;
        }

        public int getBatch_receive_count() {
            return batch_receive_count;
        }
    }
}
