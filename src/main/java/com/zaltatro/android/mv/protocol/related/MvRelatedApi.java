package com.zaltatro.android.mv.protocol.related;

import c.c.j;
import c.c.o;
import c.c.u;

import com.zaltatro.android.ads.net.response.CommonAdResponse;

import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

public interface MvRelatedApi {
    /**
     * Takes the headers, signed params and JSON body that MvRelatedProtocol builds.
     */
    @o
    c.b_2<CommonAdResponse<List<MvRelatedBean>>> fetchRelated(@j Map<String, Object> headers, @u Map<String, Object> params,
            @c.c.a_2 RequestBody body);
}
