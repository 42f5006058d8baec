/*
 * Carries the parsed StoreResponse that StoreDataSource.applyResponse reads through its response
 * field.
 */
package com.zaltatro.android.store.result;

import com.zaltatro.android.app.tabting.x.feed.data.response.BaseResponse;
import com.zaltatro.android.store.StoreResponse;

public class StoreResultHolder extends BaseResponse {
	public StoreResponse response;
}
