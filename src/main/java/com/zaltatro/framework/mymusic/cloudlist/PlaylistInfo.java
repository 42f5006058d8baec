/*
 * Holds one cloud playlist's details as CloudListInfoTask's parser fills them from the reply's
 * JSON keys. listVer, count, tags and musicLibId have setters but no getters here, so outside code
 * can write these values but not read them back.
 */
package com.zaltatro.framework.mymusic.cloudlist;

public class PlaylistInfo {
	/**
	 * Taken from the reply's "listid" key, which is the same key the request uses to name the
	 * list.
	 */
	private int listId;
	private String name;
	private int listVer;
	private int count;
	private int source;
	/**
	 * Read with optLong from "list_create_userid", so a missing key gives 0.
	 */
	private long createUserId;
	private String createUsername;
	private int createListId;
	private int type;
	private int sort;
	private String pic;
	private String tags;
	private String intro;
	/**
	 * Taken from "musiclib_id". It is 0 when the key is absent.
	 */
	private int musicLibId;
	
	public int getListId() {
		return listId;
	}
	public void setListId(int listId) {
		this.listId = listId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setListVer(int listVer) {
		this.listVer = listVer;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public int getSource() {
		return source; 
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public int getSort() {
		return sort;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getCreateUserId() {
		return createUserId;
	}
	public void setCreateUserId(long createUserId) {
		this.createUserId = createUserId;
	}
	public String getCreateUsername() {
		return createUsername;
	}
	public void setCreateUsername(String createUsername) {
		this.createUsername = createUsername;
	}
	public int getCreateListId() {
		return createListId;
	}
	public void setCreateListId(int createListId) {
		this.createListId = createListId;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setMusicLibId(int musicLibId) {
		this.musicLibId = musicLibId;
	}
}
