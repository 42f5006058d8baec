/*
 * Builds an API client through a builder, handing it the download path from KgSoclipAssetHelper
 * and a string converter, then returns the client's GET request as an rx Observable of String. A
 * fresh client is built on every call.
 */
package com.zaltatro.android.app.player.domain.soclip;

import c.a.a.i;
import c.t;

import com.zaltatro.android.net.retrofit.converter.StringConverterFactory;
import com.zaltatro.android.soclip.plugin.KgSoclipAssetHelper;

public class SoclipAssetProtocol {

    /**
     * Single GET endpoint whose response body is turned into a String by the string converter
     * given to the builder.
     */
    public interface SoclipAssetApi {
        @retrofit2.http.GET
        rx.Observable<String> getAssetPath();
    }

    public rx.Observable<String> getAssetPath() {
        SoclipAssetApi api = new t.a_2()
                .b("kgsoclip")
                .a(i.a())
                .a(new String[]{KgSoclipAssetHelper.getDownloadPath()})
                .a(StringConverterFactory.create())
                .a()
                .b()
                .a(SoclipAssetApi.class);
        return api.getAssetPath();
    }

}
