/*
 * Returns an RxJava Observable of run location lists by passing a Gson converter and the given id
 * into a request builder, then calling LinesApi.fetchLines on the result.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import c.t;

import com.zaltatro.android.app.player.runmode.RunLocationBss;

import java.util.List;

public class RunLocationProtocol {

	public rx.Observable<List<RunLocationBss>> fetchLines(final String id) {
		return new t.a_2()
				.b("RunLinesDataGetProtocol")
				.a(retrofit2.converter.gson.GsonConverterFactory.create()).a(new String[]{id})
				.a(c.a.a.i.a())
				.a().b().a(LinesApi.class).fetchLines();
	}

	interface LinesApi {

		@retrofit2.http.GET
		rx.Observable<List<RunLocationBss>> fetchLines();

	}
}
