package com.zaltatro.android.mv.recommend;

import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last video recommendation that was loaded, so that the mine tab's video list can
 * tell, while offline, whether it has any recommended videos to fall back on. Null until one is
 * loaded.
 */
public class MvRecommendHolder {

    /** One loaded recommendation: its videos. */
    public static class RecommendData {
        private final List<MV> list;

        public RecommendData(List<MV> list) {
            this.list = list == null ? new ArrayList<MV>() : new ArrayList<MV>(list);
        }

        public List<MV> getList() {
            return list;
        }
    }

    private static volatile RecommendData data;

    public static RecommendData getData() {
        return data;
    }

    public static void setData(RecommendData recommendData) {
        data = recommendData;
    }
}
