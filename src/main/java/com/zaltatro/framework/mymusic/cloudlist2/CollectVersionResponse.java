package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model: one list's info plus the overall total_ver. Missing JSON fields keep Java defaults,
 * 0 or null.
 */
public class CollectVersionResponse {
	
	@SerializedName("info")
	private CollectInfo info;
	@SerializedName("total_ver")
	private int totalVer;
	
	public CollectInfo getInfo() {
		return info;
	}
	
	public int getTotalVer() {
		return totalVer;
	}
	
	public static class CollectInfo{
		
		@SerializedName("listid")
		private int listId;
		@SerializedName("list_ver")
		private int listVer;
		@SerializedName("type")
		private int type;
		@SerializedName("name")
		private String name;
		@SerializedName("tags")
		private String tags;
		@SerializedName("intro")
		private String intro;
		/**
		 * Flags such as is_pri and is_featured stay ints exactly as sent.
		 */
		@SerializedName("is_pri")
		private int isPrivate;
		@SerializedName("list_create_listid")
		private int listCreateListId;
		/**
		 * The creator user id is a long, while list ids are ints.
		 */
		@SerializedName("list_create_userid")
		private long listCreateUserId;
		@SerializedName("list_create_gid")
		private String listCreateGid;
		@SerializedName("global_collection_id")
		private String globalCollectionId;
		@SerializedName("is_featured")
		private int featured;
		/** The list's cover. */
		@SerializedName("pic")
		private String pic;

		/** The list's cover, which a list added to the cloud takes as its cover. */
		public String getSource() {
			return pic;
		}
		
		public String getGlobalCollectionId() {
			return globalCollectionId;
		}

		// The names that a list added to the cloud (CloudAddPlaylistTask) is read under.

		/** The list's id on the server (a Playlist keeps it as its favorite count). */
		public int getFavoriteCount() {
			return listId;
		}

		public String getListName() {
			return name;
		}

		public String getGlobalId() {
			return globalCollectionId;
		}

		public String getDescription() {
			return intro;
		}

		/** The user who made the list. */
		public long getObjectId() {
			return listCreateUserId;
		}

		/** The list's version on the server. */
		public int getState() {
			return listVer;
		}

		
		public String getIntro() {
			return intro;
		}
		
		public int getFeatured() {
			return featured;
		}
		
		public int getIsPrivate() {
			return isPrivate;
		}
		
		public String getListCreateGid() {
			return listCreateGid;
		}
		
		public int getListVer() {
			return listVer;
		}
		
		public int getListId() {
			return listId;
		}
		
		public String getTags() {
			return tags;
		}
		
		public String getName() {
			return name;
		}
		
		public int getType() {
			return type;
		}
		
		public long getListCreateUserId() {
			return listCreateUserId;
		}
		
		public int getListCreateListId() {
			return listCreateListId;
		}
		
	}
	
}
