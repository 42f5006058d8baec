package com.zaltatro.android.musiccircle.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.musiccircle.Utils.entity.TimedSegment;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed request reports the 15 dynamics shown most recently. */
@RunWith(RobolectricTestRunner.class)
public class DynamicStatisticsHelperTest {

    @Test
    public void aSecondReportKeepsTheNewestDynamicsAndDropsTheOldest() {
        DynamicStatisticsHelper stat = new DynamicStatisticsHelper();
        CommentFollowManager follows = new CommentFollowManager();
        stat.addDynamics(shown("a", 15));
        stat.collectFollowedDynamics(follows);

        stat.addDynamics(shown("b", 1));
        List<String> reported = new ArrayList<>();
        for (Object segment : (List<?>) stat.collectFollowedDynamics(follows)) {
            reported.add(((TimedSegment) segment).from);
        }

        assertEquals(15, reported.size());
        assertTrue(reported.contains("b1"));
        assertTrue(reported.contains("a15"));
        assertFalse(reported.contains("a1"));
    }

    private static ArrayList<DynamicEntity> shown(String prefix, int count) {
        ArrayList<DynamicEntity> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            DynamicEntity entity = new DynamicEntity();
            entity.uniqKey = prefix + i;
            entity.author = "u" + i;
            list.add(entity);
        }
        return list;
    }
}
