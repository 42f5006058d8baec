package com.zaltatro.android.app.common.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.userCenter.DynamicItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page of comments, opened on the frame's stack. */
@RunWith(RobolectricTestRunner.class)
public class CommentsFragmentTest {

    private static CommentsFragment open() throws Exception {
        AppLaunch.start();
        Bundle args = new Bundle();
        args.putString("request_children_id", "c1");
        args.putString("request_children_name", "晴天");
        args.putString("cmt_code_generator", "ca53b96fe5a1d9c22d71c8f522ef7c4f");
        FragmentLauncher.startFragment(CommentsListFragment.class, args);
        shadowOf(Looper.getMainLooper()).idle();
        return (CommentsFragment) FragmentLauncher.getCurrentFragment();
    }

    /** A user mentioned after a picked topic lands right after the topic. */
    @Test
    public void aMentionGoesAfterAPickedTopic() throws Exception {
        CommentKeyboardDelegate input = open().commentLoader;
        input.setInputText("好听");
        input.insertTopic(new TopicRecord().setName("夜跑"));
        DynamicItem user = new DynamicItem();
        user.setName("Bo");
        input.insertAtUser(user);
        assertEquals("好听#夜跑#@Bo ", input.getEditText().getText().toString());
    }

    /** With comment actions on, another user's comment shows its side action. */
    @Test
    public void anotherUsersCommentShowsItsSideAction() throws Exception {
        CommentsFragment page = open();
        ConfigManager.getInstance().applyConfig(new JSONObject().put(AppConstants.COMMENT_ACTION_ENABLED.name, "1"));
        CommentListAdapter list = new CommentListAdapter(page, page.listView, null);
        list.addNormalComment(new CommentEntity("9", "20002", "Bo", ""));
        View row = list.getView(1, null, page.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.vy).getVisibility());
    }

    /** A reload, as after signing in, keeps the list's opus box answering clicks. */
    @Test
    public void aReloadKeepsTheOpusBoxCallback() throws Exception {
        CommentsFragment page = open();
        Object opusCallback = page.adapter.boxItemClickCallback;
        assertNotNull(opusCallback);
        page.reloadData();
        assertSame(opusCallback, page.adapter.boxItemClickCallback);
    }
}
