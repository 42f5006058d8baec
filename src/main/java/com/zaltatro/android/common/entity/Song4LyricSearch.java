/*
 * A KGSong, created from a hash, that also carries a lyric excerpt as styled text and a lyric
 * position.
 */
package com.zaltatro.android.common.entity;

import android.text.SpannableStringBuilder;

public class Song4LyricSearch extends KGSong {

	private SpannableStringBuilder lyricText;
	private int lyricPosition;

	public Song4LyricSearch(String hash) {
		super(hash);
	}

	public SpannableStringBuilder getLyricText() {
		return lyricText;
	}

	public void setLyricText(SpannableStringBuilder lyricText) {
		this.lyricText = lyricText;
	}

	/**
	 * The position is kept in this class's own field, so the KGSong getter and setter are not
	 * used.
	 */
	@Override
	public int getLyricPosition() {
		return lyricPosition;
	}

	@Override
	public void setLyricPosition(int position) {
		lyricPosition = position;
	}
}
