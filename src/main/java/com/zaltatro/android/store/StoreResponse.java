/*
 * Parsed reply of a store request: status, error code, slogan and goods list. goods stays null
 * unless StoreApi.parseResponse sees a non-zero status and at least one product, so readers must
 * check it.
 */
package com.zaltatro.android.store;

import java.util.List;

public class StoreResponse {

	private int status;
	private int errorCode;
	private List<StoreGoods> goods;
	private String adsSlogan;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public List<StoreGoods> getGoods() {
		return goods;
	}

	public void setGoods(List<StoreGoods> data) {
		this.goods = data;
	}

	public String getAdsSlogan() {
		return adsSlogan;
	}

	public void setAdsSlogan(String adsSlogan) {
		this.adsSlogan = adsSlogan;
	}

	@Override
	public String toString() {
		return "RecKugouStoreModel{" +
				"status=" + status +
				", error_code=" + errorCode +
				", data=" + goods +
				", adsSlogan='" + adsSlogan + '\'' +
				'}';
	}
}
