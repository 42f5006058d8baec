package com.zaltatro.android.app.remixflutter.comment.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.widget.multitype.MultiTypeAdapter;
import com.zaltatro.android.app.remixflutter.data.CommentResultEntity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comment rows of the player's comment panel. */
@RunWith(RobolectricTestRunner.class)
public class CommentListAdapterTest {

    /** A row that the list reuses for a comment without a send time shows no time of the comment before. */
    @Test
    public void aReusedRowShowsNoTimeOfTheCommentBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(CommentResultEntity.DataBean.CmtListBean.class, new CommentListAdapter());
        adapter.setItems(Arrays.asList(
                gson.fromJson("{\"content\":\"好听\",\"nickname\":\"Ann\",\"send_time\":\"2020-05-01 08:30:00\"}",
                        CommentResultEntity.DataBean.CmtListBean.class),
                gson.fromJson("{\"content\":\"再来\",\"nickname\":\"Bo\"}", CommentResultEntity.DataBean.CmtListBean.class)));
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        CommentListAdapter.CommentViewHolder holder = (CommentListAdapter.CommentViewHolder) row;
        assertTrue(holder.timeView.getText().length() > 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("再来", holder.contentView.getText().toString());
        assertEquals("", holder.timeView.getText().toString());
    }
}
