package com.zaltatro.common.statistics;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The taps on a song of a recommended list that the recommendation statistics count: which control
 * was tapped (svar1), the song's hash (sh) and its audio id (ivar1).
 */
public class RecommendTrace {

    public static class RecommendClick extends StatisticsEvent {
        public RecommendClick(String action, String hash, long audioId) {
            setSvar1(action);
            setSh(hash);
            setIvar1(String.valueOf(audioId));
        }
    }

    public static class PlayClick extends RecommendClick {
        public PlayClick(String hash, long audioId) {
            super("play", hash, audioId);
        }
    }

    public static class MoreClick extends RecommendClick {
        public MoreClick(String hash, long audioId) {
            super("more", hash, audioId);
        }
    }

    public static class FavAdd extends RecommendClick {
        public FavAdd(String hash, long audioId) {
            super("fav_add", hash, audioId);
        }
    }

    public static class FavRemove extends RecommendClick {
        public FavRemove(String hash, long audioId) {
            super("fav_remove", hash, audioId);
        }
    }

    public static class MvClick extends RecommendClick {
        public MvClick(String hash, long audioId) {
            super("mv", hash, audioId);
        }
    }

    public static class CommentClick extends RecommendClick {
        public CommentClick(String hash, long audioId) {
            super("comment", hash, audioId);
        }
    }

    public static class LiveClick extends RecommendClick {
        public LiveClick(String hash, long audioId) {
            super("live", hash, audioId);
        }
    }
}
