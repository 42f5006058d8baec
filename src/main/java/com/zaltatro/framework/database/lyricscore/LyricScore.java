/*
 * Plain holder for one user's scores on one lyric, filled by LyricScoreDao from a cursor row and
 * read back when it writes values.
 */
package com.zaltatro.framework.database.lyricscore;

public class LyricScore {
	private String userId;
	private String lyricId;
	/**
	 * Score fields left unset stay 0, not the table's -1 column default, and
	 * LyricScoreDao.insertScore writes them exactly as held.
	 */
	private int lyricScore;
	private int translationScore;
	private int transliterationScore;
	
	public String getUserId() {
		return userId;
	}
	public String getLyricId() {
		return lyricId;
	}
	public int getLyricScore() {
		return lyricScore;
	}
	public int getTranslationScore() {
		return translationScore;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setLyricId(String lyricId) {
		this.lyricId = lyricId;
	}
	public void setLyricScore(int lyricScore) {
		this.lyricScore = lyricScore;
	}
	public void setTranslationScore(int translationScore) {
		this.translationScore = translationScore;
	}
	
	public void setTransliterationScore(int transliterationScore) {
		this.transliterationScore = transliterationScore;
	}
	
	public int getTransliterationScore() {
		return transliterationScore;
	}
	
	/**
	 * Formats all five fields, transliteration score included, on one line.
	 */
	@Override
	public String toString() {
		return "user->"+userId+" lyric->"+lyricId+" score-> "+lyricScore+" trans-> "+translationScore
				+" transliter->"+transliterationScore;
	}
	
	
}
