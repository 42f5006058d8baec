package com.zaltatro.framework.mymusic.cloudlist2;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model: detail for one list plus total and previous total version.
 */
public class CollectVersionInfoResponse {
	
	@SerializedName("total_ver")
	private int totalVer;
	@SerializedName("pre_total_ver")
	private int preTotalVer;
	@SerializedName("info")
	private CollectDetail info;
	
	public CollectDetail getInfo() {
		return info;
	}
	
	public int getPreTotalVer() {
		return preTotalVer;
	}
	
	public int getTotalVer() {
		return totalVer;
	}
	
	public static class CollectDetail{
		
		@SerializedName("listid")
		private int listId;
		@SerializedName("code")
		private int code;
		@SerializedName("status")
		private int status;
		@SerializedName("pub_type")
		private int pubType;
		@SerializedName("name")
		private String name;
		@SerializedName("intro")
		private String intro;
		@SerializedName("pic")
		private String pic;
		/**
		 * Nested object that is null when absent.
		 */
		@SerializedName("reasons")
		private CollectReasons reasons;
		/** The list's version after the change. */
		@SerializedName("list_ver")
		private int version;
		/** Where the list comes from; 1 for a list whose texts are never masked. */
		@SerializedName("source")
		private int source;
		/** The list's cloud state after the change, as the local playlist keeps it. */
		@SerializedName("cloud_state")
		private int cloudState;
		/** Why a change was refused; null when it went through. */
		@SerializedName("error")
		private CollectError error;

		public int getCloudState() {
			return cloudState;
		}

		/** Never null: a change that went through has an empty error. */
		public CollectError getError() {
			return error != null ? error : new CollectError();
		}

		public int getSource() {
			return source;
		}

		public int getVersion() {
			return version;
		}
		
		public int getCode() {
			return code;
		}
		
		public String getIntro() {
			return intro;
		}
		
		public int getListId() {
			return listId;
		}
		
		public String getName() {
			return name;
		}
		
		public String getPic() {
			return pic;
		}
		
		public int getPubType() {
			return pubType;
		}
		
		public int getStatus() {
			return status;
		}

		public CollectReasons getReasons() {
			return reasons;
		}
		
	}
	
	/**
	 * A refused change's texts: the message, else the detail, else the hint is shown.
	 */
	public static class CollectError {

		@SerializedName("message")
		private String message;

		@SerializedName("detail")
		private String detail;

		@SerializedName("hint")
		private String hint;

		public String getMessage() {
			return message;
		}

		public String getDetail() {
			return detail;
		}

		public String getHint() {
			return hint;
		}
	}

	/**
	 * Reason texts tied to a list's name, intro and pic.
	 */
	public static class CollectReasons{
		
		@SerializedName("name")
		private String name;
		
		@SerializedName("intro")
		private String intro;
		
		@SerializedName("pic")
		private String pic;
		
		public String getIntro() {
			return intro;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Joins the non-empty intro, name and pic in that order, each followed by ";". For
		 * example, intro "a", empty name and pic "p" give "a;p;". All empty gives "".
		 */
		public String buildSummary(){
			StringBuilder builder = new StringBuilder();
			if(intro != null && !TextUtils.isEmpty(intro)){
				builder.append(intro).append(";");
			}
			if(name != null && !TextUtils.isEmpty(name)){
				builder.append(name).append(";");
			}
			if(pic != null && !TextUtils.isEmpty(pic)){
				builder.append(pic).append(";");
			}
			return builder.toString();
		}
		
	}
	
}
