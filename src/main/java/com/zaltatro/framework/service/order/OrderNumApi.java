package com.zaltatro.framework.service.order;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.framework.musicfees.audiobook.AudioBookOrderNumEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Asks the pay server for a new order number before an order is paid. The server's address is the
 * config's "order_num_url".
 */
public class OrderNumApi {
    private static final ConfigKey ORDER_NUM_URL = new ConfigKey("order_num_url");

    interface OrderNumService {
        @FormUrlEncoded
        @POST
        Observable<AudioBookOrderNumEntity> getOrderNum(@FieldMap Map<String, String> fields);
    }

    /** p is the signed request payload, version the account that asks. */
    public static Observable<AudioBookOrderNumEntity> getOrderNum(String p, String version) {
        OrderNumService service = new c.t.a_2()
                .b("OrderNum")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a(ConfigManager.getInstance().getConfigUrl(ORDER_NUM_URL))
                .a()
                .b()
                .a(OrderNumService.class);
        Map<String, String> fields = new HashMap<>();
        fields.put("p", p);
        fields.put("version", version);
        return service.getOrderNum(fields);
    }
}
