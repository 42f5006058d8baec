/*
 * Gson model of the lists a user holds, with userid and t_userid kept apart: list count, total
 * version and one CollectListItem per list. Each item carries its list's ids, creator, texts, int
 * flags and version, plus nested tags and authors. CollectTag.parseTags reads a JSON tag array on
 * its own, without the rest of the reply.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserCollectResponse {
	
	@SerializedName("userid")
	private long userId;
	@SerializedName("t_userid")
	private long tUserId;
	@SerializedName("list_count")
	private int listCount;
	@SerializedName("total_ver")
	private int totalVer;
	/**
	 * Left null when the reply has no info key, since Gson leaves missing keys unset.
	 */
	@SerializedName("info")
	private List<CollectListItem> info;
	
	public List<CollectListItem> getInfo() {
		return info;
	}
	
	public int getListCount() {
		return listCount;
	}
	
	public long getTUserId() {
		return tUserId;
	}
	
	public int getTotalVer() {
		return totalVer;
	}
	
	public long getUserId() {
		return userId;
	}
	
	/**
	 * The is_pri, is_featured, is_custom_pic, is_del and is_drop flags arrive as ints, not
	 * booleans, and are returned unchanged.
	 */
	public static class CollectListItem{
		
		@SerializedName("list_create_userid")
		private long listCreateUserId;
		@SerializedName("list_create_listid")
		private int listCreateListId;
		@SerializedName("listid")
		private int listId;
		@SerializedName("list_ver")
		private int listVer;
		@SerializedName("sort")
		private int sort;
		@SerializedName("count")
		private int count;
		@SerializedName("name")
		private String name;
		@SerializedName("pic")
		private String pic;
		@SerializedName("list_create_username")
		private String listCreateUsername;
		@SerializedName("intro")
		private String intro;
		@SerializedName("type")
		private int type;
		@SerializedName("source")
		private int source;
		@SerializedName("is_pri")
		private int isPrivate;
		@SerializedName("is_featured")
		private int isFeatured;
		@SerializedName("is_custom_pic")
		private int isCustomPic;
		@SerializedName("is_del")
		private int isDeleted;
		@SerializedName("is_drop")
		private int isDrop;
		@SerializedName("pub_type")
		private int pubType;
		@SerializedName("status")
		private int status;
		@SerializedName("list_create_gid")
		private String listCreateGid;
		@SerializedName("global_collection_id")
		private String globalCollectionId;
		/**
		 * In the reply this is an array of tag objects; the same array held as a JSON string can
		 * be read through CollectTag.parseTags.
		 */
		@SerializedName("tags")
		private List<CollectTag> tags;
		/**
		 * Entries use AuthorInfo2, a sibling class declared on UserCollectResponse rather than
		 * inside this item.
		 */
		@SerializedName("authors")
		private List<AuthorInfo2> authors;
		
		public List<AuthorInfo2> getAuthors() {
			return authors;
		}
		
		public int getCount() {
			return count;
		}
		
		public String getGlobalCollectionId() {
			return globalCollectionId;
		}
		
		public String getIntro() {
			return intro;
		}
		
		public int getIsCustomPic() {
			return isCustomPic;
		}
		
		public int getIsDeleted() {
			return isDeleted;
		}
		
		public int getIsDrop() {
			return isDrop;
		}
		
		public int getIsFeatured() {
			return isFeatured;
		}
		
		public int getIsPrivate() {
			return isPrivate;
		}
		
		public String getListCreateGid() {
			return listCreateGid;
		}
		
		public int getListCreateListId() {
			return listCreateListId;
		}
		
		public long getListCreateUserId() {
			return listCreateUserId;
		}
		
		public String getListCreateUsername() {
			return listCreateUsername;
		}
		
		public int getListVer() {
			return listVer;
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
		
		public int getSort() {
			return sort;
		}
		
		public int getSource() {
			return source;
		}
		
		public int getStatus() {
			return status;
		}
		
		public List<CollectTag> getTags() {
			return tags;
		}
		
		/**
		 * Returns the type key; this is the item's only accessor for it.
		 */
		public int getType3() {
			return type;
		}
		
		public static class CollectTag{
			
			@SerializedName("tag_id")
			private int tagId;
			@SerializedName("tag_name")
			private String tagName;
			
			/**
			 * The anonymous TypeToken subclass keeps CollectTag as the element type, which a plain
			 * ArrayList.class would lose to erasure, so Gson builds CollectTag objects rather than
			 * maps. Each call makes a new Gson, and a null json string yields null.
			 */
			public static List<CollectTag> parseTags(String json){
				Type type = new TypeToken<ArrayList<CollectTag>>(){}.getType();
				return new Gson().fromJson(json, type);
			}

			public int getTagId() {
				return tagId;
			}

			/**
			 * Unlike the response models here, tags have setters, so they can be built or edited
			 * locally.
			 */
			public void setTagId(int tagId) {
				this.tagId = tagId;
			}

			public String getTagName() {
				return tagName;
			}

			public void setTagName(String tagName) {
				this.tagName = tagName;
			}
			
		}
	
	}
	
	/**
	 * Holds only author_name; Gson skips any other keys an author object carries.
	 */
	public static class AuthorInfo2{
		
		@SerializedName("author_name")
		private String authorName;

		public String getAuthorName() {
			return authorName;
		}
		
	}
	
	
}
