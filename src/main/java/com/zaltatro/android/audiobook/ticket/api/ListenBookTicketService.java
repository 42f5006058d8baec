package com.zaltatro.android.audiobook.ticket.api;

import c.c.a_2;
import c.c.f_2;
import c.c.o;
import c.c.u;

import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;

import okhttp3.RequestBody;

import java.util.Map;

import rx.e_2;

/**
 * The book ticket requests of ListenBookTicketApi, each on the url that its builder is given: the
 * parameters go in the query, the use of tickets sends its signed JSON as the body.
 */
public interface ListenBookTicketService {

    @f_2
    e_2<MyListenBookTicketResponse> getMyCoupons(@u Map<String, String> params);

    @o
    e_2<ListenBookTicketReceiveResponse> receiveCoupon(@u Map<String, String> params);

    @o
    e_2<UseTicketResponse> useCoupon(@u Map<String, String> params, @a_2 RequestBody body);

    @f_2
    e_2<ListenBookCouponBatchResponse> getCouponBatch(@u Map<String, String> params);
}
