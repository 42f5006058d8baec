package com.zaltatro.android.audiobook.ticket.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;

import okhttp3.RequestBody;

import java.util.Map;

import rx.Observable;

/**
 * The book ticket requests of ListenBookTicketApi, each on the url that its builder is given: the
 * parameters go in the query, the use of tickets sends its signed JSON as the body.
 */
public interface ListenBookTicketService {

    @GET
    Observable<MyListenBookTicketResponse> getMyCoupons(@QueryMap Map<String, String> params);

    @POST
    Observable<ListenBookTicketReceiveResponse> receiveCoupon(@QueryMap Map<String, String> params);

    @POST
    Observable<UseTicketResponse> useCoupon(@QueryMap Map<String, String> params, @Body RequestBody body);

    @GET
    Observable<ListenBookCouponBatchResponse> getCouponBatch(@QueryMap Map<String, String> params);
}
