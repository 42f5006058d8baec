package com.zaltatro.ktv.android.record.helper;

import android.text.TextUtils;

import com.zaltatro.android.remix.R;

/**
 * Reads the average score that a sung work carries and picks the small grade badge for it.
 *
 * The score comes as text: the average (0 to 100), optionally followed by its grade after a
 * comma, bar or space ("87.5", "87.5,SS"). Without a given grade the grade follows from the
 * average: SSS from 95, SS from 90, S from 80, A from 70, B from 60, else C.
 */
public class SongScoreHelper {

    /**
     * The average score in element 0 (0 for text that is not a score); levelOut[0], when given,
     * receives the grade ("" for text that is not a score).
     */
    public static float[] decryptAverageScore(String score, String[] levelOut) {
        float value = 0f;
        String level = "";
        if (!TextUtils.isEmpty(score)) {
            String[] parts = score.trim().split("[,|\\s]+", 2);
            try {
                value = Math.max(0f, Math.min(100f, Float.parseFloat(parts[0])));
                level = parts.length > 1 && !TextUtils.isEmpty(parts[1])
                        ? parts[1].trim().toUpperCase() : levelOf(value);
            } catch (NumberFormatException e) {
                value = 0f;
                level = "";
            }
        }
        if (levelOut != null && levelOut.length > 0) {
            levelOut[0] = level;
        }
        return new float[]{value};
    }

    /** The grade of an average score. */
    public static String levelOf(float score) {
        if (score >= 95f) {
            return "SSS";
        } else if (score >= 90f) {
            return "SS";
        } else if (score >= 80f) {
            return "S";
        } else if (score >= 70f) {
            return "A";
        } else if (score >= 60f) {
            return "B";
        }
        return "C";
    }

    /**
     * The small badge of a grade; an empty grade is taken from the score. 0 when there is no
     * score at all (empty grade and a score of 0 or below).
     */
    public static int getLevelForSmallIconRest(float score, String level) {
        String grade = level;
        if (TextUtils.isEmpty(grade)) {
            if (score <= 0f) {
                return 0;
            }
            grade = levelOf(score);
        }
        switch (grade) {
            case "SSS":
                return R.drawable.ktv_score_level_sss;
            case "SS":
                return R.drawable.ktv_score_level_ss;
            case "S":
                return R.drawable.ktv_score_level_s;
            case "A":
                return R.drawable.ktv_score_level_a;
            case "B":
                return R.drawable.ktv_score_level_b;
            default:
                return R.drawable.ktv_score_level_c;
        }
    }
}
