/*
 * Reads and writes lyric score rows through the application's ContentResolver at
 * LyricScoreTable.SCORE_URI, matching rows by user id and lyric id. Every exception is logged and
 * swallowed, so a failure shows up only as a missing write or a null result. insertScore never
 * checks for an existing row, so callers choose between insertScore and updateScore, for example
 * by calling queryScore first.
 */
package com.zaltatro.framework.database.lyricscore;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

public class LyricScoreDao {
	public static void insertScore(LyricScore score) {
		if (score == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("lyricid", score.getLyricId());
			values.put("userid", score.getUserId());
			values.put("lyricscore", score.getLyricScore());
			values.put("translationscore", score.getTranslationScore());
			values.put("transliterationscore", score.getTransliterationScore());
			KGCommonApplication.getContext().getContentResolver().insert(LyricScoreTable.SCORE_URI, values);
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}

	public static void updateScore(LyricScore score) {
		if (score == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("lyricscore", score.getLyricScore());
			values.put("translationscore", score.getTranslationScore());
			values.put("transliterationscore", score.getTransliterationScore());
			// Only the three score columns change; a user and lyric pair with no row stays absent
			// rather than being created.
			KGCommonApplication.getContext()
					.getContentResolver()
					.update(LyricScoreTable.SCORE_URI, values, "userid =? AND lyricid =? ",
							new String[] { score.getUserId(),
									score.getLyricId() });
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}
	
	/**
	 * Returns the first row matching both ids, or null when nothing matches, the cursor is null or
	 * the query throws; the selection args follow the placeholder order, lyric id first.
	 */
	public static LyricScore queryScore(String userId, String lyricid) {
		Cursor c = null;
		try {
			c = KGCommonApplication
					.getContext()
					.getContentResolver()
					.query(LyricScoreTable.SCORE_URI, null, "lyricid =? AND userid =? ",
							new String[] { lyricid, userId }, null);

			if (c != null && c.moveToFirst()) {
				LyricScore score = LyricScoreDao.readScore(c);
				return score;
			}

			return null;
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			// Runs after the early returns too, so the cursor is closed on every path.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return null;
	}
	
	private static LyricScore readScore(Cursor c) {
		LyricScore score = new LyricScore();
		score.setLyricId(c.getString(c.getColumnIndexOrThrow("lyricid")));
		score.setUserId(c.getString(c.getColumnIndexOrThrow("userid")));
		score.setLyricScore(c.getInt(c.getColumnIndexOrThrow("lyricscore")));
		score.setTranslationScore(c.getInt(c.getColumnIndexOrThrow("translationscore")));
		score.setTransliterationScore(c.getInt(c.getColumnIndexOrThrow("transliterationscore")));
		return score;
	}

}
