/*
 * Carries one live-room recommendation as public fields: user, owner and room ids, image path,
 * nickname, label, follow flag, song name, and jump data both as a raw string and as a parsed
 * JSONObject. getItemType always returns 2, independent of the separate public type field.
 * toString prints every field except type.
 */
package com.zaltatro.android.app.tabting.xrec.data.item;

import org.json.JSONObject;

public class LivePlayEntity extends RecItem {

	@Override
	public int getItemType() {
		return 2;
	}

	@Override
	public String toString() {
		return "LivePlayListEntity{" +
				"userId=" + userId +
				", kugouId=" + kugouId +
				", roomId=" + roomId +
				", imgPath='" + imgPath + '\'' +
				", nickName='" + nickName + '\'' +
				", label='" + label + '\'' +
				", isFollow=" + isFollow +
				", playuuid='" + playUuid + '\'' +
				", recomLeftTag='" + recomLeftTag + '\'' +
				", songName='" + songName + '\'' +
				", recomJson='" + recomJson + '\'' +
				", jumpData='" + jumpData + '\'' +
				", jumpDataJsonObject=" + jumpDataJson +
				'}';
	}

	public long userId;
	public long kugouId;
	public long roomId;
	public String imgPath;
	public String nickName;
	public String label;
	public int isFollow;
	public String playUuid = "";
	public String recomLeftTag = "";
	public String songName = "";
	public String recomJson = "";
	public String jumpData = "";
	public JSONObject jumpDataJson = null;


	public int type;

}
