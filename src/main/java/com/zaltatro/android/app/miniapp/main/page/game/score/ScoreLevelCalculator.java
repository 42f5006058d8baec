package com.zaltatro.android.app.miniapp.main.page.game.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A mini game's ranking levels: the score points (the lowest score of level 1, 2, ...) come from the
 * config key "miniapp.game.score_points.&lt;appId&gt;" (comma separated, empty by default); the
 * player's latest ranking score of each game is kept in preferences.
 */
public class ScoreLevelCalculator {

    private static final String PREFS = "miniapp_game_score";
    private static final ScoreLevelCalculator INSTANCE = new ScoreLevelCalculator();

    public static ScoreLevelCalculator getInstance() {
        return INSTANCE;
    }

    /** Keeps the new ranking score of the game; result is {old score, new score}. */
    public void calculate(Context context, int[] result, int appId) {
        if (context == null || result == null || result.length < 2) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("score_" + appId, result[1])
                .putInt("level_" + appId, calculateLevel(result[1], getScorePointList(context, result, appId)))
                .apply();
    }

    /** The game's level points, lowest first; scores is {old score, new score}. */
    public List<Integer> getScorePointList(Context context, int[] scores, int appId) {
        List<Integer> points = new ArrayList<>();
        String value = ConfigManager.getInstance().getString(new ConfigKey("miniapp.game.score_points." + appId), "");
        if (TextUtils.isEmpty(value)) {
            return points;
        }
        for (String s : value.split(",")) {
            try {
                points.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return points;
    }

    /** The level of a score: how many level points it reaches (0: none). */
    public static int calculateLevel(int score, List<Integer> points) {
        int level = 0;
        if (points != null) {
            for (Integer point : points) {
                if (point != null && score >= point) {
                    level++;
                }
            }
        }
        return level;
    }

    /** {lowest, highest} score of a level; the top level ends at its own point. */
    public static int[] getScoreRange(int level, List<Integer> points) {
        if (points == null || points.isEmpty()) {
            return new int[]{0, 0};
        }
        int low = level <= 0 ? 0 : points.get(Math.min(level, points.size()) - 1);
        int high = level < points.size() ? points.get(Math.max(level, 0)) : points.get(points.size() - 1);
        return new int[]{low, high};
    }
}
