package com.zaltatro.android.app.player.comment.topic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.app.player.comment.topic.model.TopicStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The topic list of the comment's topic picker: the current song's topics, which fold under their header, and the hot topics. */
@RunWith(RobolectricTestRunner.class)
public class CommentTopicAdapterTest {

    /** The user asks for more of the song's topics, then folds the song's section before they arrive. */
    @Test
    public void songTopicsThatArriveWhileTheSectionIsFoldedShowWhenItOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        CommentTopicAdapter adapter = new CommentTopicAdapter(activity);
        list.setAdapter(adapter);
        adapter.addSongTopics(10, topics(4, "夜曲", "晴天", "稻香"), true);
        adapter.addHotTopics(topics(2, "热门"));

        adapter.getView(0, null, list).performClick();
        adapter.addSongTopics(10, topics(4, "七里香", "青花瓷"), false);
        adapter.notifyDataSetChanged();
        adapter.getView(0, null, list).performClick();

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TopicStatus row = adapter.getTopicItem(i);
            shown.add(row.getPayload() instanceof TopicRecord ? ((TopicRecord) row.getPayload()).getCover() : "#" + row.getState());
        }
        // song header, the song's five topics, "load more", then the hot header and its topic
        assertEquals("[#3, 夜曲, 晴天, 稻香, 七里香, 青花瓷, #5, #1, 热门]", shown.toString());
    }

    private static ArrayList<TopicStatus> topics(int state, String... covers) {
        ArrayList<TopicStatus> rows = new ArrayList<>();
        for (String cover : covers) {
            rows.add(new TopicStatus().setState(state).setPayload(new TopicRecord().setCover(cover)));
        }
        return rows;
    }
}
