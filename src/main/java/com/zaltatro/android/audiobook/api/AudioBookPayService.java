/*
 * Declares Retrofit calls for audiobook payment: whole price, order creation, select-list pay
 * info, and reading or setting auto-pay. Each call returns an RxJava Observable that sends its
 * request only when subscribed.
 */
package com.zaltatro.android.audiobook.api;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.framework.musicfees.audiobook.AudioBookIsKubiAutoPayEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookOrderEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSetAutoPayEntity;
import com.zaltatro.framework.musicfees.audiobook.AudioBookWholePriceEntity;

import java.util.Map;

import rx.Observable;

/**
 * Description: 听书支付
 */
public interface AudioBookPayService {

    /**
     * Unlike the other calls, the params map is sent as the request body through the configured
     * converter, not as form fields.
     */
    @POST
    Observable<AudioBookWholePriceEntity> getWholePrice(@Body Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<AudioBookOrderEntity> createOrder(@FieldMap Map<String, String> params);

    @GET
    Observable<AudioBookSelectListPayInfoEntity> getSelectListPayInfo(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<AudioBookIsKubiAutoPayEntity> getIsKubiAutoPay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<AudioBookSetAutoPayEntity> setAutoPay(@FieldMap Map<String, String> params);

}
