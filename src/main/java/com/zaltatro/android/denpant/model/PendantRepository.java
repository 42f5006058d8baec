package com.zaltatro.android.denpant.model;

import c.Call;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.io.IOException;
import java.util.Map;

import rx.Subscriber;
import rx.Observable;

/**
 * Asks the server which avatar pendant a user wears. The address is the configuration's
 * "pendant_info_url".
 */
public class PendantRepository {

    public static final ConfigKey PENDANT_INFO_URL = new ConfigKey("pendant_info_url");

    private interface PendantService {
        @GET
        Call<AvatorPendantModel> requestPendant(@QueryMap Map<String, String> params);
    }

    /** Emits the user's pendant (or an error when the request fails); runs where it is subscribed. */
    public static Observable<AvatorPendantModel> fetch(final long userId, final String accountName) {
        return Observable.create(new rx.Observable.OnSubscribe<AvatorPendantModel>() {
            @Override
            public void call(Subscriber<? super AvatorPendantModel> subscriber) {
                PendantService service = new Retrofit.Builder()
                        .b("pendant")
                        .a(NetworkUtils.getKeyValuesOrDefault(PENDANT_INFO_URL, "https://pendant.musicapp.example/v1/user/pendant"))
                        .a(retrofit2.converter.gson.GsonConverterFactory.create())
                        .a()
                        .b()
                        .a(PendantService.class);
                Map<String, String> params = ApiParams.create().putCommonParams()
                        .putParam("userid", String.valueOf(userId))
                        .putParam("token", accountName == null ? "" : accountName)
                        .getParams();
                try {
                    subscriber.onNext(service.requestPendant(params).execute().body());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
