/*
 * Holds the parsed contents of one home page response: paging state, a source type, a request
 * object and many typed lists of playlists, MVs, albums, categories, song lists, artists, tags,
 * ranks and banners. It only stores and returns values, with no logic in between. Every list and
 * the id map start empty, so getters return non-null collections until a setter stores null.
 * Setters keep the passed reference rather than copying it, so the caller and this object share
 * the same collection.
 */
package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.framework.netmusic.base.BaseResponse;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePageResult extends BaseResponse {
	private int sourceType;

	private AuthorInfo2 request;

	private int total;

	private int pageNum;

	private long timestamp;

	/**
	 * maxCount defaults to 6 and startPage to 1 until a setter changes them.
	 */
	private int maxCount = 6;

	private int startPage = 1;

	/**
	 * cursor starts non-null, so getCursor returns null only after setCursor(null).
	 */
	private String cursor = "";

	private boolean hasMore;

	private ArrayList<ItemType> items = new ArrayList<>();

	private ArrayList<SongGroup> playlists = new ArrayList<>();

	private ArrayList<MV> mvs = new ArrayList<>();

	private ArrayList<SingerAlbum> albums = new ArrayList<>();

	private ArrayList<AlbumSong> categories = new ArrayList<>();

	private ArrayList<ItemList> songLists = new ArrayList<>();

	private ArrayList<MessageItem> artists = new ArrayList<>();

	/**
	 * ids has no setter, so callers fill it through the list returned by getIds.
	 */
	private ArrayList<Integer> ids = new ArrayList<>();

	private ArrayList<SearchItemData> tags = new ArrayList<>();

	private ArrayList<SingerAlbum> recentAlbums = new ArrayList<>();

	private SecTagInfo headInfo;

	private NameList extraInfo;

	private PhotoFeed listInfo;

	private ArrayList<SongGroup> ranks = new ArrayList<>();

	/**
	 * Keys and values are boxed Integers, so a lookup of a missing key returns null, which throws
	 * if unboxed into an int.
	 */
	private HashMap<Integer, Integer> idMap = new HashMap<>();

	private ArrayList<SongMeta> banners = new ArrayList<>();

	public AuthorInfo2 getRequest() {
		return this.request;
	}

	public void setRequest(AuthorInfo2 request) {
		this.request = request;
	}

	public int getTotal() {
		return this.total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getSourceType() {
		return this.sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it show up in this result.
	 */
	public ArrayList<ItemType> getItems() {
		return this.items;
	}

	public void setItems(ArrayList<ItemType> items) {
		this.items = items;
	}

	public ArrayList<SongGroup> getPlaylists() {
		return this.playlists;
	}

	public void setPlaylists(ArrayList<SongGroup> playlists) {
		this.playlists = playlists;
	}

	public ArrayList<MV> getMvs() {
		return this.mvs;
	}

	public void setMvs(ArrayList<MV> mvs) {
		this.mvs = mvs;
	}

	public ArrayList<SingerAlbum> getAlbums() {
		return this.albums;
	}

	public void setAlbums(ArrayList<SingerAlbum> paramArrayList) {
		this.albums = paramArrayList;
	}

	public ArrayList<AlbumSong> getCategories() {
		return this.categories;
	}

	public void setCategories(ArrayList<AlbumSong> categories) {
		this.categories = categories;
	}

	public ArrayList<ItemList> getSongLists() {
		return this.songLists;
	}

	public void setSongLists(ArrayList<ItemList> songLists) {
		this.songLists = songLists;
	}

	public ArrayList<MessageItem> getArtists() {
		return this.artists;
	}

	public void setArtists(ArrayList<MessageItem> artists) {
		this.artists = artists;
	}

	public ArrayList<Integer> getIds() {
		return this.ids;
	}

	public ArrayList<SingerAlbum> getRecentAlbums() {
		return this.recentAlbums;
	}

	public void setRecentAlbums(ArrayList<SingerAlbum> recentAlbums) {
		this.recentAlbums = recentAlbums;
	}

	public HashMap<Integer, Integer> getIdMap() {
		return this.idMap;
	}

	public void setIdMap(HashMap<Integer, Integer> idMap) {
		this.idMap = idMap;
	}

	public int getPageNum() {
		return this.pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getMaxCount() {
		return this.maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getStartPage() {
		return this.startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public ArrayList<SearchItemData> getTags() {
		return this.tags;
	}

	public void setTags(ArrayList<SearchItemData> tags) {
		this.tags = tags;
	}

	/**
	 * hasMore defaults to false, and total, pageNum and timestamp default to zero, until a parser
	 * sets them.
	 */
	public boolean isHasMore() {
		return this.hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public SecTagInfo getHeadInfo() {
		return this.headInfo;
	}

	public void setHeadInfo(SecTagInfo headInfo) {
		this.headInfo = headInfo;
	}

	public void setExtraInfo(NameList extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setListInfo(PhotoFeed listInfo) {
		this.listInfo = listInfo;
	}

	public void setRanks(ArrayList<SongGroup> ranks) {
		this.ranks = ranks;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public ArrayList<SongGroup> getRanks() {
		return this.ranks;
	}

	public NameList getExtraInfo() {
		return this.extraInfo;
	}

	public PhotoFeed getListInfo() {
		return this.listInfo;
	}

	public String getCursor() {
		return this.cursor;
	}

	/**
	 * Like every list here, banners is returned live rather than copied.
	 */
	public ArrayList<SongMeta> getBanners() {
		return this.banners;
	}

	public void setBanners(ArrayList<SongMeta> banners) {
		this.banners = banners;
	}
}
