/*
 * Bean for one store product, holding its id, name, image, link and price, all as strings.
 * StoreApi.parseGoods fills every field and uses an empty string for any missing key.
 */
package com.zaltatro.android.store;

public class StoreGoods {
	private String goodsId;
	private String goodsName;
	private String goodsPic;
	private String goodsLink;
	private String goodsPrice;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String id) {
		this.goodsId = id;
	}


	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String pic) {
		this.goodsPic = pic;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String name) {
		this.goodsName = name;
	}

	public String getGoodsLink() {
		return goodsLink;
	}

	public void setGoodsLink(String link) {
		this.goodsLink = link;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	/**
	 * Every value except goodsId is printed in single quotes.
	 */
	@Override
	public String toString() {
		return "RecKugouStoreBean{" +
				"goodsId=" + goodsId +
				", goodsPic='" + goodsPic + '\'' +
				", goodsName='" + goodsName + '\'' +
				", goodsLink='" + goodsLink + '\'' +
				", goodsPrice='" + goodsPrice + '\'' +
				'}';
	}
}
