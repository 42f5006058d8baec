package com.zaltatro.common.userCenter.request;

import android.content.Context;

import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.userCenter.ChatMeetTipResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/** Asks for the greetings that a chat offers when two users first talk. */
public class MeetTipApi {

    private static final String BASE_URL = "http://chat-api.example/";

    interface MeetTipService {
        @GET("v1/chat/meet_tips")
        Call<ChatMeetTipResult> getMeetTips(@QueryMap Map<String, String> params);
    }

    private final Context context;

    public MeetTipApi(Context context) {
        this.context = context;
    }

    public Call<ChatMeetTipResult> getMeetTips() {
        MeetTipService service = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MeetTipService.class);
        Map<String, String> params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .getParams();
        return service.getMeetTips(params);
    }
}
